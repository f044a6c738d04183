package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.Diretta
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.Squadre
import top.comunicazione.player.core.Titolo

// Segue l'elemento sotto il cursore nelle righe e ne ricava il fondale.
// Il cambio di elemento attende 250 ms (annullati da collectLatest se il
// cursore si sposta ancora); nella pagina di sezione, finché non c'è un
// fondale, si usa subito il primo titolo già caricato.
internal suspend fun osservaFondale(
    stato: HomeStato,
    paginaDiSezione: Boolean,
    righeFondale: MutableState<List<RigheHome.Riga>>,
    touchFondale: MutableState<Boolean>,
    mosseNascita: Int,
    caricate: SnapshotStateMap<String, List<Titolo>>,
    fondale: MutableState<Fondale?>,
) {
    snapshotFlow {
        val righe = righeFondale.value
        val touch = touchFondale.value
        // Elemento sotto il cursore: nessuno al tocco, nella scheda Cerca o
        // fuori dalle righe.
        val sRiga = if (!touch && stato.scheda != HomeStato.Scheda.CERCA && stato.zona == HomeStato.Zona.RIGHE) {
            val ssr = righe.getOrNull(stato.riga)
            if (ssr == null) { null } else {
            when (ssr.tipo) {
                RigheHome.Tipo.DIRETTA -> ssr.dirette.getOrNull(stato.colonna(stato.riga))
                RigheHome.Tipo.SQUADRE -> {
                    val dt = stato.colonna(stato.riga)
                    // A column equal to squadre.size is the extra "all teams" entry after the last
                    // team.
                    if (ssr.tutteLeSquadre && dt == ssr.squadre.size) { Fondale.TutteLeSquadre } else
                    ssr.squadre.getOrNull(stato.colonna(stato.riga))
                }
                // Nella pagina di sezione i generi non danno fondale finché
                // non ci si è mossi.
                RigheHome.Tipo.GENERI -> if (paginaDiSezione && stato.mosse == mosseNascita) null else if (ssr.generiTmdb) SfogliaGeneri.cerchio(ssr, stato.colonna(stato.riga)) else ssr.generi.getOrNull(stato.colonna(stato.riga))
                else -> titoliDi(caricate, ssr)?.let { t -> t.getOrNull(stato.colonna(stato.riga))?.let { ssr to it } }
            }
            }
        } else { null }
        // Pagina di sezione ancora senza fondale: primo titolo già caricato.
        val sPrimo = if (paginaDiSezione && !touch && fondale.value == null) righe.firstNotNullOfOrNull { ssr -> titoliDi(caricate, ssr)?.firstOrNull()?.let { ssr to it } } else { null }
        sRiga to sPrimo
    }
        .collectLatest { (sRic, sDia) ->
            val sutaRic = sRic != null
            // With nothing under the cursor and no first title, the current fondale is kept.
            val s = sRic ?: sDia ?: return@collectLatest
            // Only cursor choices wait; the first loaded title is applied immediately. A newer
            // emission cancels the wait, so passing quickly over elements never sets them.
            if (sutaRic) { delay(250) }
            when (s) {
                is Diretta.Scelta -> fondale.value = Fondale.Diretta(s)
                is Squadre.Squadra -> fondale.value = Fondale.Squadra(s)
                Fondale.TutteLeSquadre -> fondale.value = Fondale.TutteLeSquadre
                is Pair<*, *> -> {
                    // A Pair carries either a row with its title or a genre key with its category.
                    // Any other shape leaves fondale unchanged.
                    val (ssr, ogg) = s
                    when {
                        // Titles from the "cerca-canali" row are flagged as such in the fondale.
                        ogg is Titolo && ssr is RigheHome.Riga -> fondale.value = Fondale.Vod(ogg, ssr.tipo, ssr.id == "cerca-canali")
                        ssr is String && ogg is Categoria -> fondale.value = Fondale.Genere(ssr, ogg)
                    }
                }
            }
        }
}
