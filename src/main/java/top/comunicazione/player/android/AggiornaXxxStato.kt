package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.LiveStato
import top.comunicazione.player.core.XxxStato
import top.comunicazione.player.core.XxxStato.Riga
import top.comunicazione.player.core.XxxStato.Scheda
import top.comunicazione.player.core.XxxStato.Zona

/**
 * Allinea [XxxStato] ai conteggi correnti di pillole, canali live, film e risultati:
 * alza la versione quando cambiano, riporta il focus su una zona valida e
 * sincronizza la voce della tastiera.
 */
class AggiornaXxxStato(
    private val stato: XxxStato,
    private val pillole: List<*>,
    private val lista: LiveStato,
    private val nFilm: Int,
    private val nRisultati: Int,
    private val ricerca: String,
    private val conVoce: Boolean,
    private val cercaGlob: MutableState<String>,
) : () -> Unit {

    override fun invoke() {
        val pillole = this.pillole.size
        val voci = lista.lista.size
        // la ricerca è vuota oppure è già quella applicata
        val filtro = ricerca.isBlank() || cercaGlob.value == ricerca
        // The comparison must run before the assignments below, since they overwrite the stored
        // counts; versione rises only when at least one count differs.
        if (pillole != stato.nPillole || voci != stato.nVociLive || nFilm != stato.nVociFilm || nRisultati != stato.nRisultati) {
            stato.versione++
        }
        stato.nPillole = pillole
        stato.nVociLive = voci
        stato.nVociFilm = nFilm
        stato.nRisultati = nRisultati
        stato.nVoci = if (stato.scheda == Scheda.LIVE) voci else nFilm // cosa si vede
        // With no pills the index is left untouched, because coerceIn(0, -1) would throw on an
        // empty range.
        if (pillole > 0) stato.pillola = stato.pillola.coerceIn(0, pillole - 1)
        if (stato.zona == Zona.PILLOLE && (stato.scheda == Scheda.LIVE || pillole == 0)) stato.zona = Zona.SCHEDE
        if ((stato.zona == Zona.RISULTATI || stato.zona == Zona.TASTIERA) && !stato.inRicerca) {
            stato.zona = Zona.SCHEDE
            stato.riga = Riga.CAMPO
        }
        // Pending results are consumed only once the search is blank or already equals cercaGlob,
        // so focus moves to results only after the filter has caught up.
        if (stato.aiRisultatiInAttesa && filtro) {
            stato.aiRisultatiInAttesa = false
            if (stato.inRicerca && nRisultati > 0 && stato.zona != Zona.MENU) {
                stato.vRisultati = 0
                stato.zona = Zona.RISULTATI
            }
        }
        // The voice setting is reapplied only when it differs from the keyboard's current one.
        if (stato.tastiera.conVoce.value != conVoce) stato.tastiera.impostaVoce(conVoce)
    }
}
