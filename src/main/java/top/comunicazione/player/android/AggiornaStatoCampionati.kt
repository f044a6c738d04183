package top.comunicazione.player.android

import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.Squadre
import top.comunicazione.player.core.Xui

/**
 * Copia in `stato` le squadre caricate, tenendo solo i campionati con
 * almeno una squadra.
 */
internal class AggiornaStatoCampionati(
    private val stato: CampionatiStato,
    private val campionati: List<Squadre.Campionato>,
    private val perRiga: Int,
    private val voci: List<HomeStato.Voce>,
    private val voce: HomeStato.Voce,
) : () -> Unit {
    override fun invoke() {
            val nVoci = voci.size
            // A voce missing from the list gives index 0, not -1.
            val iVoce = voci.indexOf(voce).takeIf { it >= 0 } ?: 0
            stato.nVoci = nVoci
            stato.perRiga = perRiga.coerceAtLeast(1)
            if (!stato.entrato) {
                stato.entrato = true
                // Runs only on first entry. With nVoci 0 the upper bound drops to 0, so coerceIn
                // never gets an inverted range.
                stato.voceMenu = iVoce.coerceIn(0, (nVoci - 1).coerceAtLeast(0))
            }
            val caricate = campionati.map { it.squadre }.filter { it.isNotEmpty() }
            // An unchanged load, compared by list equality, leaves the cursor where it was.
            if (caricate != stato.squadre) {
                stato.squadre = caricate
                // Si rimette il cursore sulla squadra a fuoco, cercata prima per
                // id e poi per nome, non alla cima dell'elenco.
                val idF = stato.idFuoco
                val nomeF = stato.nomeFuoco
                if (idF != null || nomeF != null) {
                    var trovato: Pair<Int, Int>? = null
                    for ((c, sq) in caricate.withIndex()) {
                        val s = sq.indexOfFirst { it.id == idF }
                        if (s >= 0) { trovato = c to s; break }
                    }
                    // The name search runs only when no id matched. Both sides go through
                    // Xui.leggero, and the first hit in section order wins.
                    if (trovato == null && nomeF != null) {
                        val key = Xui.leggero(nomeF)
                        for ((c, sq) in caricate.withIndex()) {
                            val s = sq.indexOfFirst { Xui.leggero(it.nome) == key }
                            if (s >= 0) { trovato = c to s; break }
                        }
                    }
                    if (trovato != null) {
                        stato.sezione = trovato.first
                        stato.indice = trovato.second
                    }
                }
            }
            if (stato.squadre.isNotEmpty()) {
                // The cursor is clamped after every pass. For example, with 3 sections shrinking
                // to 2, sezione 2 becomes 1. The guard skips the clamp when squadre is empty,
                // because coerceIn(0, -1) throws.
                stato.sezione = stato.sezione.coerceIn(0, stato.squadre.size - 1)
                stato.indice = stato.indice.coerceIn(0, stato.n() - 1)
            }
            // Senza squadre non si può stare nella griglia: il fuoco passa al
            // tasto, e torna alla griglia quando le squadre ci sono.
            if (stato.zona == CampionatiStato.Zona.GRIGLIA && stato.squadre.isEmpty()) {
                stato.zona = CampionatiStato.Zona.TASTO
            } else if (stato.zona == CampionatiStato.Zona.TASTO && stato.squadre.isNotEmpty()) {
                stato.zona = CampionatiStato.Zona.GRIGLIA
            }
            stato.segna()
    }
}
