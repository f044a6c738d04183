/*
 * Maps caso to a single navigation step on the application: going back after logging an azione
 * event, deferring the permission page, or jumping to a fixed page.
 */
package top.comunicazione.player.android

import top.comunicazione.player.core.Pagina

/** Azioni di navigazione dell'applicazione; [caso] sceglie quale eseguire. */
class FocusUiKtLambda13(val applicazione: Applicazione, val caso: Int) : () -> Unit {
    override fun invoke() { when (caso) {
        // Cases 0 and 2 differ only in the labels passed to azione. In both, the event is recorded
        // before navigating back.
        0 -> { val a = applicazione
            a.azione("intestazione", "indietro")
            a.navigazione.indietro() }
        1 -> piuTardi(applicazione)
        2 -> { val a = applicazione
            a.azione("scheda", "back")
            a.navigazione.indietro() }
        // Every page jump passes true together with the page. Any caso above 8, or below 0, falls
        // to PROFILI.
        3 -> applicazione.navigazione.vai(Pagina.DASHBOARD, true)
        4 -> applicazione.navigazione.vai(Pagina.LIVE, true)
        5 -> applicazione.navigazione.vai(Pagina.FILM, true)
        6 -> applicazione.navigazione.vai(Pagina.SERIE, true)
        7 -> applicazione.navigazione.vai(Pagina.ARCHIVIO, true)
        8 -> applicazione.navigazione.vai(Pagina.IMPOSTAZIONI, true)
        else -> applicazione.navigazione.vai(Pagina.PROFILI, true)
    } }
}
