package top.comunicazione.player.core

class AccessoLambda2(
    private val pair: Pair<*, *>,
    private val kind: Int,
) : (Any?) -> Any? {
    /**
     * Every kind returns a copy whose playlistDns (the fourth field) is pair.first, other fields unchanged.
     */
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> {
            val x = p1 as Playlist
            x.copy(
                playlistDns = pair.first as String?,
            )
        }
        1 -> {
            val x = p1 as Playlist
            x.copy(
                playlistDns = pair.first as String?,
            )
        }
        else -> {
            val x = p1 as Playlist
            x.copy(
                playlistDns = pair.first as String?,
            )
        }
    }
}
