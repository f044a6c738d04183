/*
 * Applies a captured integer as chosen by kind: as the value of TitoliElenco, RisultatiElenco or a
 * test tag, or as the profile number a Playlist's extra map switches to. The profile branch
 * returns a new Playlist from copy rather than changing the one passed in.
 */
package top.comunicazione.player.android

import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.testTag
import top.comunicazione.player.core.Playlist
import top.comunicazione.player.core.Profili

internal class XxxFilmLambda7(
    private val percorsi: Int,
    private val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        val parametro: Any? = p1
        when (kind) {
            0 -> {
                (parametro as SemanticsConfiguration).set(TitoliElenco, percorsi)
                return Unit
            }
            1 -> {
                val playlist = parametro as Playlist
                // Extras are migrated first, so every later Profili call reads the migrated map.
                var extra = Profili.migra(playlist.extra)
                val inUso = Profili.inUso(extra)
                // Switching profile: store the fields of the profile in use and load the chosen one's.
                if (percorsi != inUso && Profili.elenco(extra).any { it.n == percorsi }) {
                    // The LinkedHashMap copy lets slots be added and removed here without changing
                    // the map Profili.cassetti returned.
                    val cassetti = LinkedHashMap(Profili.cassetti(extra))
                    // Saves the current profile's own fields under its number as a string key.
                    cassetti[inUso.toString()] = extra.filterKeys { it in Profili.CAMPI }
                    @Suppress("UNCHECKED_CAST")
                val scelto = cassetti.remove(percorsi.toString()) as? Map<String, Any?> ?: emptyMap()
                    // Keeps the fields shared by all profiles and overlays the chosen profile's
                    // fields on them.
                    val nuovo = LinkedHashMap(extra.filterKeys { it !in Profili.CAMPI })
                    nuovo.putAll(scelto)
                    nuovo["datiProfili"] = cassetti
                    nuovo["profiloInUso"] = percorsi
                    extra = nuovo
                }
                // profiloScelto is set even when no switch happened, such as for the profile
                // already in use or an unknown number.
                return playlist.copy(extra = extra + ("profiloScelto" to true))
            }
            2 -> {
                (parametro as SemanticsConfiguration).testTag = "top-numero-$percorsi"
                return Unit
            }
        }
        (parametro as SemanticsConfiguration).set(RisultatiElenco, percorsi)
        return Unit
    }
}
