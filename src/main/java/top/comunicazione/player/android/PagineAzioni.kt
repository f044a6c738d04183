/*
 * Gathers no-argument page actions into one callable chosen by an integer case. Each case works on
 * the shared application object and returns Unit, except case 4, which returns the current
 * profile's child flag.
 */
package top.comunicazione.player.android

import android.content.Intent
import android.net.Uri

import top.comunicazione.player.core.Pagina

// Azioni senza argomenti delle pagine, una per ogni valore di `caso`.
class PagineAzioni(private val applicazione: Applicazione, private val caso: Int) : () -> Any? {
    override fun invoke(): Any? = when (caso) {
        0 -> { applicazione.azione("codice", "freccia indietro"); applicazione.navigazione.indietro(); Unit }
        1 -> { applicazione.servizioNonRaggiungibile = false; Unit }
        // The pending postazione is cleared before retry or close, so a second call finds null and
        // does nothing.
        2 -> { applicazione.postazione?.let { applicazione.postazione = null; it.riprova() }; Unit }
        3 -> { applicazione.postazione?.let { applicazione.postazione = null; it.chiudi() }; Unit }
        4 -> applicazione.filtro().profilo.bambino
        // Cases 5 and 9 both open the profiles page, and case 8 goes back like case 0 but logs
        // nothing.
        5 -> { applicazione.navigazione.vai(Pagina.PROFILI, false); Unit }
        6 -> { applicazione.navigazione.vai(Pagina.ACCOUNT, false); Unit }
        7 -> { applicazione.navigazione.vai(Pagina.IMPOSTAZIONI, false); Unit }
        8 -> { applicazione.navigazione.indietro(); Unit }
        9 -> { applicazione.navigazione.vai(Pagina.PROFILI, false); Unit }
        else -> {
            // Apre nel browser la registrazione dell'account sul sito.
            applicazione.azione("codice", "tap registrati web")
            try {
                applicazione.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://servizio.example/web/#registrati")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } catch (e: Exception) { /* browser assente: nulla da fare */ }
            Unit
        }
    }
}
