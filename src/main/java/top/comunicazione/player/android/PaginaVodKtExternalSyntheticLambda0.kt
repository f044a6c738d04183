/*
 * Picks one composable page from the integer classId fixed at construction and emits it with the
 * stored applicazione and activity when invoked from composition. Several ids share the same page,
 * and an id outside 0 to 28 takes the else branch. The flags argument is accepted but not kept.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable

// Renders the page selected by classId with the given application and activity.
class PaginaVodKtExternalSyntheticLambda0(
    private val applicazione: Applicazione,
    private val activity: MainActivity,
    @Suppress("UNUSED_PARAMETER") flags: Int,
    private val classId: Int
) {

    /**
     * Always returns Unit once the page has been emitted.
     */
    @Composable
    operator fun invoke(): Any? {
        // The match is on classId alone, so the page is fixed for the object's lifetime; each
        // branch calls its page with the same two arguments and then yields Unit, which is what
        // invoke returns.
        return when (classId) {
            0 -> {
                Ordine.PaginaScheda(applicazione, activity)
                Unit
            }
            1 -> {
                Ordine.PaginaArchivioModerno(applicazione, activity)
                Unit
            }
            2 -> {
                Ordine.PaginaDashboard(applicazione, activity)
                Unit
            }
            3 -> {
                // Ids 3, 14 to 16, 23 and 24 call top-level pages instead of members of Ordine.
                PaginaImpostazioni(applicazione, activity)
                Unit
            }
            // Ids 4 and 5 both render PaginaArchivio; in the same way 7 to 9 render
            // PaginaCategorie, 10 and 11 PaginaCerca, 12 and 13 PaginaProfilo, 14 to 16
            // PaginaLive, and further pairs up to 27 and 28 each share one page.
            4 -> {
                Ordine.PaginaArchivio(applicazione, activity)
                Unit
            }
            5 -> {
                Ordine.PaginaArchivio(applicazione, activity)
                Unit
            }
            6 -> {
                Ordine.PaginaCampionati(applicazione, activity)
                Unit
            }
            7 -> {
                Ordine.PaginaCategorie(applicazione, activity)
                Unit
            }
            8 -> {
                Ordine.PaginaCategorie(applicazione, activity)
                Unit
            }
            9 -> {
                Ordine.PaginaCategorie(applicazione, activity)
                Unit
            }
            10 -> {
                Ordine.PaginaCerca(applicazione, activity)
                Unit
            }
            11 -> {
                Ordine.PaginaCerca(applicazione, activity)
                Unit
            }
            12 -> {
                Ordine.PaginaProfilo(applicazione, activity)
                Unit
            }
            13 -> {
                Ordine.PaginaProfilo(applicazione, activity)
                Unit
            }
            14 -> {
                PaginaLive(applicazione, activity)
                Unit
            }
            15 -> {
                PaginaLive(applicazione, activity)
                Unit
            }
            16 -> {
                PaginaLive(applicazione, activity)
                Unit
            }
            17 -> {
                Ordine.PaginaPinProfilo(applicazione, activity)
                Unit
            }
            18 -> {
                Ordine.PaginaPinProfilo(applicazione, activity)
                Unit
            }
            19 -> {
                Ordine.PaginaProfili(applicazione, activity)
                Unit
            }
            20 -> {
                Ordine.PaginaScaricati(applicazione, activity)
                Unit
            }
            21 -> {
                Ordine.PaginaSerie(applicazione, activity)
                Unit
            }
            22 -> {
                Ordine.PaginaSerie(applicazione, activity)
                Unit
            }
            23 -> {
                PaginaSquadra(applicazione, activity)
                Unit
            }
            24 -> {
                PaginaSquadra(applicazione, activity)
                Unit
            }
            25 -> {
                Ordine.PaginaTrailer(applicazione, activity)
                Unit
            }
            26 -> {
                Ordine.PaginaTrailer(applicazione, activity)
                Unit
            }
            27 -> {
                Ordine.PaginaPlayerVod(applicazione, activity)
                Unit
            }
            28 -> {
                Ordine.PaginaPlayerVod(applicazione, activity)
                Unit
            }
            else -> {
                // Any classId not matched above, for example 29 or -1, ends up here, so it renders
                // the same page as 27 and 28 and does not fail.
                Ordine.PaginaPlayerVod(applicazione, activity)
                Unit
            }
        }
    }
}
