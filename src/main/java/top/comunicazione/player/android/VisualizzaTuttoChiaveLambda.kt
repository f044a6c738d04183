package top.comunicazione.player.android

class VisualizzaTuttoChiaveLambda(private val classId: Int, private val chiavi: Map<String, String>) : (Any?) -> Any? {
        override fun invoke(elemento: Any?): Any? {
        // classId picks the element type; a mismatched pairing fails the cast with
        // ClassCastException.
        return when (classId) {
            // Key is "s" for series or "f" for films, followed by the title id
            0 -> {
                val it = elemento as top.comunicazione.player.core.Titolo
                // Null when the map has no entry for this key.
                chiavi[(if (it.serie) "s" else "f") + it.id]
            }
            else -> (elemento as top.comunicazione.player.core.Playlist).copy(extra = chiavi)
        }
        }
        }
