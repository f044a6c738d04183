package top.comunicazione.player.android

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater

// Renders the page selected by classId with the given application and activity.
class PaginaVodKtExternalSyntheticLambda0(
    private val applicazione: Applicazione,
    private val activity: MainActivity,
    @Suppress("UNUSED_PARAMETER") flags: Int,
    private val classId: Int
) : Function2<Any?, Any?, Any?> {

    /**
     * Called by the composer with the composer first. The changed argument is ignored, since each
     * branch builds its own changed flags. Always returns Unit once the page has been emitted.
     */
    override fun invoke(composer: Any?, changed: Any?): Any? {
        // Throws ClassCastException if the composer passed in is not a ComposerImpl.
        val impl = composer as ComposerImpl
        // Several ids render the same page: 4 and 5, 7 to 9, 10 and 11, 12 and 13, 14 to 16, 17
        // and 18, 21 and 22, 23 and 24, 25 and 26, 27 and 28. Changing one id in a pair does not
        // change the others.
        return when (classId) {
            // Every page gets the same applicazione and activity captured at construction. Only
            // classId differs between instances, and the flags argument is never read.
            0 -> {
                // Only this branch passes 385 to updateChangedFlags. Every other page is given
                // flags built from 1, so moving a page into this branch changes what it receives.
                val updateChangedFlags = Updater.updateChangedFlags(385)
                Ordine.PaginaScheda(applicazione, activity, impl, updateChangedFlags)
                Unit
            }
            1 -> {
                val updateChangedFlags = Updater.updateChangedFlags(1)
                Ordine.PaginaArchivioModerno(applicazione, activity, impl, updateChangedFlags)
                Unit
            }
            2 -> {
                val updateChangedFlags = Updater.updateChangedFlags(1)
                Ordine.PaginaDashboard(applicazione, activity, impl, updateChangedFlags)
                Unit
            }
            3 -> {
                val updateChangedFlags = Updater.updateChangedFlags(1)
                ImpostazioniModernoKt.PaginaImpostazioni(applicazione, activity, impl, updateChangedFlags)
                Unit
            }
            4 -> {
                val updateChangedFlags = Updater.updateChangedFlags(1)
                Ordine.PaginaArchivio(applicazione, activity, impl, updateChangedFlags)
                Unit
            }
            5 -> {
                val updateChangedFlags = Updater.updateChangedFlags(1)
                Ordine.PaginaArchivio(applicazione, activity, impl, updateChangedFlags)
                Unit
            }
            6 -> {
                val updateChangedFlags = Updater.updateChangedFlags(1)
                Ordine.PaginaCampionati(applicazione, activity, impl, updateChangedFlags)
                Unit
            }
            7 -> {
                val updateChangedFlags = Updater.updateChangedFlags(1)
                Ordine.PaginaCategorie(applicazione, activity, impl, updateChangedFlags)
                Unit
            }
            8 -> {
                val updateChangedFlags = Updater.updateChangedFlags(1)
                Ordine.PaginaCategorie(applicazione, activity, impl, updateChangedFlags)
                Unit
            }
            9 -> {
                val updateChangedFlags = Updater.updateChangedFlags(1)
                Ordine.PaginaCategorie(applicazione, activity, impl, updateChangedFlags)
                Unit
            }
            10 -> {
                val updateChangedFlags = Updater.updateChangedFlags(1)
                Ordine.PaginaCerca(applicazione, activity, impl, updateChangedFlags)
                Unit
            }
            11 -> {
                val updateChangedFlags = Updater.updateChangedFlags(1)
                Ordine.PaginaCerca(applicazione, activity, impl, updateChangedFlags)
                Unit
            }
            12 -> {
                val updateChangedFlags = Updater.updateChangedFlags(1)
                Ordine.PaginaProfilo(applicazione, activity, impl, updateChangedFlags)
                Unit
            }
            13 -> {
                val updateChangedFlags = Updater.updateChangedFlags(1)
                Ordine.PaginaProfilo(applicazione, activity, impl, updateChangedFlags)
                Unit
            }
            14 -> {
                val updateChangedFlags = Updater.updateChangedFlags(1)
                UiKt.PaginaLive(applicazione, activity, impl, updateChangedFlags)
                Unit
            }
            15 -> {
                val updateChangedFlags = Updater.updateChangedFlags(1)
                UiKt.PaginaLive(applicazione, activity, impl, updateChangedFlags)
                Unit
            }
            16 -> {
                val updateChangedFlags = Updater.updateChangedFlags(1)
                UiKt.PaginaLive(applicazione, activity, impl, updateChangedFlags)
                Unit
            }
            17 -> {
                val updateChangedFlags = Updater.updateChangedFlags(1)
                Ordine.PaginaPinProfilo(applicazione, activity, impl, updateChangedFlags)
                Unit
            }
            18 -> {
                val updateChangedFlags = Updater.updateChangedFlags(1)
                Ordine.PaginaPinProfilo(applicazione, activity, impl, updateChangedFlags)
                Unit
            }
            19 -> {
                val updateChangedFlags = Updater.updateChangedFlags(1)
                Ordine.PaginaProfili(applicazione, activity, impl, updateChangedFlags)
                Unit
            }
            20 -> {
                val updateChangedFlags = Updater.updateChangedFlags(1)
                Ordine.PaginaScaricati(applicazione, activity, impl, updateChangedFlags)
                Unit
            }
            21 -> {
                val updateChangedFlags = Updater.updateChangedFlags(1)
                Ordine.PaginaSerie(applicazione, activity, impl, updateChangedFlags)
                Unit
            }
            22 -> {
                val updateChangedFlags = Updater.updateChangedFlags(1)
                Ordine.PaginaSerie(applicazione, activity, impl, updateChangedFlags)
                Unit
            }
            23 -> {
                val updateChangedFlags = Updater.updateChangedFlags(1)
                UiKt.PaginaSquadra(applicazione, activity, impl, updateChangedFlags)
                Unit
            }
            24 -> {
                val updateChangedFlags = Updater.updateChangedFlags(1)
                UiKt.PaginaSquadra(applicazione, activity, impl, updateChangedFlags)
                Unit
            }
            25 -> {
                val updateChangedFlags = Updater.updateChangedFlags(1)
                Ordine.PaginaTrailer(applicazione, activity, impl, updateChangedFlags)
                Unit
            }
            26 -> {
                val updateChangedFlags = Updater.updateChangedFlags(1)
                Ordine.PaginaTrailer(applicazione, activity, impl, updateChangedFlags)
                Unit
            }
            27 -> {
                val updateChangedFlags = Updater.updateChangedFlags(1)
                Ordine.PaginaPlayerVod(applicazione, activity, impl, updateChangedFlags)
                Unit
            }
            28 -> {
                val updateChangedFlags = Updater.updateChangedFlags(1)
                Ordine.PaginaPlayerVod(applicazione, activity, impl, updateChangedFlags)
                Unit
            }
            else -> {
                // Any id not listed, including negatives and values above 28, renders the player
                // page. An unknown id still draws that page and does not throw.
                val updateChangedFlags = Updater.updateChangedFlags(1)
                Ordine.PaginaPlayerVod(applicazione, activity, impl, updateChangedFlags)
                Unit
            }
        }
    }
}
