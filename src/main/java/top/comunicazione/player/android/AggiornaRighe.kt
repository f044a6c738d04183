package top.comunicazione.player.android

import androidx.compose.runtime.snapshots.SnapshotStateMap
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.MisureRighe
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.Titolo

/**
 * Sincronizza la `HomeStato` con le righe appena calcolate.
 **/
internal class AggiornaRighe(
    private val righe: List<RigheHome.Riga>,
    private val stato: HomeStato,
    private val visibile: Boolean,
    private val suggerimenti: List<String>,
    private val tastieraVoce: Boolean,
    private val nPulsanti: Int,
    private val vociMenuBase: List<HomeStato.Voce>,
    private val titoliMap: SnapshotStateMap<String, List<Titolo>>
) : () -> Unit {
    override
    fun invoke() {
        // Each row id is paired with its number of focusable cells. DIRETTE always has one cell
        // more than its entries. SQUADRE gets one more only when tutteLeSquadre is set. GENERI and
        // IN_TV have exactly their items.
        val conteggi = righe.map { riga ->
            riga.id to when {
                riga.tipo == RigheHome.Tipo.DIRETTA -> riga.dirette.size + 1
                riga.tipo == RigheHome.Tipo.SQUADRE ->
                    riga.squadre.size + if (riga.tutteLeSquadre) 1 else 0
                riga.tipo == RigheHome.Tipo.GENERI -> riga.generi.size
                riga.tipo == RigheHome.Tipo.IN_TV -> riga.programmi.size
                // Search rows never get a trailing cell, even if their type has an inFondo
                // measure.
                riga.id.startsWith("cerca-") -> titoliDi(titoliMap, riga)?.size ?: 0
                else -> {
                    // Other rows get one trailing cell past the titles when their type defines
                    // inFondo. For example, 5 titles give 6 cells, but 0 titles stay 0.
                    val n = titoliDi(titoliMap, riga)?.size ?: 0
                    if (n > 0 && MisureRighe.di(riga.tipo).inFondo != null) n + 1 else n
                }
            }
        }
        val scheda = stato.scheda
        // Nothing below runs unless the home is visible or the CERCA tab is showing. Otherwise the
        // state keeps its previous values.
        val onAttiva = visibile || scheda == HomeStato.Scheda.CERCA
        val nSugg = if (scheda == HomeStato.Scheda.CERCA) suggerimenti.size else 0
        val conPillole = righe.filter { conPillole(it) }.map { it.id }.toSet()
        // The menu list is never empty, because it falls back to the current tab's entry. That is
        // what makes first() below safe.
        val voci = vociMenuBase.ifEmpty { listOf(HomeStato.voceDi(stato.scheda)) }
        if (onAttiva) {
            // The version is bumped only on a real change, so an identical recomputation does not
            // count as new rows.
            if (conteggi != stato.righe) stato.versioneRighe++
            stato.righe = conteggi
            // There are no sections, which is why sezione is clamped to 0 below.
            stato.nSezioni = 0
            stato.nSuggerimenti = nSugg
            stato.nPulsanti = nPulsanti
            stato.conPillole = conPillole
            stato.vociMenu = voci
            if (stato.voce !in stato.vociMenu)
                stato.voce = if (HomeStato.voceDi(stato.scheda) in stato.vociMenu)
                    HomeStato.voceDi(stato.scheda) else stato.vociMenu.first()
            // Ricolloca il cursore dentro i pulsanti disponibili.
            stato.pulsante = stato.pulsante.coerceIn(0, (nPulsanti - 1).coerceAtLeast(0))
            // Se la riga memorizzata si è spostata nella lista, il
            // cursore la segue.
            val rigaId = stato.rigaId
            // The row is found again by id, not by position, so the cursor stays on the same row
            // after insertions or removals above it.
            if (rigaId != null && conteggi.getOrNull(stato.riga)?.first != rigaId) {
                val iRiga = conteggi.indexOfFirst { it.first == rigaId }
                if (iRiga >= 0) stato.riga = iRiga
            }
            // Riga richiesta in attesa: ci si sposta appena compare.
            stato.rigaAttesa?.let { rid ->
                if (conteggi.isNotEmpty() && conteggi.any { it.first == rid }) {
                    stato.rigaAttesa = null
                    stato.aspettaRighe = false
                    stato.vaiARiga(rid)
                }
            }
            if (stato.tastiera.conVoce.value != tastieraVoce)
                stato.tastiera.impostaVoce(tastieraVoce)
            // Ricolloca il cursore nell'ultima riga se la lista si è
            // accorciata.
            if (stato.riga > righe.size - 1)
                stato.riga = (righe.size - 1).coerceAtLeast(0)
            stato.sezione = stato.sezione.coerceIn(0, 0)
            stato.suggerimento = stato.suggerimento.coerceIn(0, (nSugg - 1).coerceAtLeast(0))
            if (stato.zona == HomeStato.Zona.SUGGERIMENTI && nSugg == 0)
                stato.zona = HomeStato.Zona.TASTIERA
            // The zone corrections below run in order, and each one sees the result of the
            // previous one.
            if (stato.aspettaRighe && stato.scheda != HomeStato.Scheda.CERCA
                && righe.isNotEmpty()) {
                // Arrivate le righe: il fuoco passa alla prima.
                stato.aspettaRighe = false
                if (stato.zona != HomeStato.Zona.RIGHE) {
                    stato.zona = HomeStato.Zona.RIGHE
                    stato.riga = 0
                }
            }
            // Ingresso in attesa: il fuoco va sul primo pulsante.
            if (stato.ingressoInAttesa && stato.scheda != HomeStato.Scheda.CERCA
                && nPulsanti > 0 &&
                (stato.zona == HomeStato.Zona.PULSANTI ||
                    (stato.zona == HomeStato.Zona.RIGHE &&
                        stato.riga == 0) ||
                    stato.zona == HomeStato.Zona.SEZIONI) &&
                stato.nPulsanti > 0) {
                stato.zona = HomeStato.Zona.PULSANTI
                stato.pulsante = 0
                stato.ingressoInAttesa = false
            }
            // Se il fuoco è su RIGHE ma la lista è vuota, sale alla
            // zona sopra.
            if (stato.zona == HomeStato.Zona.RIGHE && righe.isEmpty())
                stato.zona = stato.zonaSopra()
            // SEZIONI cade a riga se ci sono righe, altrimenti a MENU.
            if (stato.zona == HomeStato.Zona.SEZIONI)
                stato.zona = if (righe.isNotEmpty()) HomeStato.Zona.RIGHE
                else HomeStato.Zona.MENU
            // Fuori da CERCA tastiera e suggerimenti non sono a schermo.
            if (stato.scheda != HomeStato.Scheda.CERCA && (stato.zona ==
                    HomeStato.Zona.TASTIERA || stato.zona == HomeStato.Zona.SUGGERIMENTI))
                stato.zona = if (righe.isNotEmpty()) HomeStato.Zona.RIGHE
                else HomeStato.Zona.MENU
            if (stato.zona == HomeStato.Zona.PULSANTI && nPulsanti == 0)
                stato.zona = if (righe.isNotEmpty()) HomeStato.Zona.RIGHE
                else HomeStato.Zona.MENU
            // TRAMA does not survive a row update. Focus prefers the buttons, then the rows, then
            // MENU.
            if (stato.zona == HomeStato.Zona.TRAMA)
                stato.zona = if (nPulsanti > 0) HomeStato.Zona.PULSANTI
                else if (righe.isNotEmpty()) HomeStato.Zona.RIGHE
                else HomeStato.Zona.MENU
            // The id is saved only after every cursor adjustment, so the next call follows the row
            // that actually ends up focused.
            stato.rigaId = conteggi.getOrNull(stato.riga)?.first
            // Si resta sulla scheda solo su una riga con pillole.
            if (stato.sullaScheda) {
                if (stato.zona == HomeStato.Zona.RIGHE) {
                    if (stato.righe.getOrNull(stato.riga)?.first !in stato.conPillole)
                        stato.sullaScheda = false
                } else stato.sullaScheda = false
            }
        }
    }
}
