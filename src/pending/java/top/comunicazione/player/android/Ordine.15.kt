package top.comunicazione.player.android

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.core.util.Pools.SimplePool
import kotlin.text.MatcherMatchResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.Categorie
import top.comunicazione.player.core.Categorie.Riga
import top.comunicazione.player.core.Categorie.Scelta
import top.comunicazione.player.core.CategorieStato
import top.comunicazione.player.core.CategorieStato.Colonna
import top.comunicazione.player.core.CategorieStato.Zona
import top.comunicazione.player.core.GestioneProfili
import top.comunicazione.player.core.GestioneProfili.Bozza
import top.comunicazione.player.core.Playlist
import top.comunicazione.player.core.Profili
import top.comunicazione.player.core.Profilo
import top.comunicazione.player.core.Separatori
import top.comunicazione.player.core.StileProfilo

/** Apre la sezione [idx]; se è già aperta porta il fuoco sulla lista delle categorie. */
fun apriSezione(
    idx: Int, xxxChiesto: MutableState<Boolean>, sez: MutableIntState,
    stato: CategorieStato, xxxSu: Boolean,
) {
    if (idx == sez.intValue) {
        // With xxxSu set, selecting the open section does nothing.
        if (!xxxSu) {                                     // sezione già aperta
            // The index moves only when there are rows; the column is always reset to NOME.
            if (stato.righe() > 0) {
                stato.zona = Zona.LISTA
                stato.setIndice(0)
            }
            stato.setColonna(Colonna.NOME)
        }
        return
    }
    // A new section raises the request flag only when xxxSu is false.
    xxxChiesto.value = !xxxSu
    sez.intValue = idx
}

fun aggiornaIndice(sez: MutableIntState, nuovo: Int) {
    sez.intValue = nuovo
}

fun lista(a: Applicazione, stato: SimplePool<*>): Playlist? =
    a.archivio.lista().firstOrNull { it.playlistName == stato.pool as String }

fun profilo(a: Applicazione, stato: SimplePool<*>): Profilo? {
    val p = lista(a, stato) ?: return null
    // The profile is matched by comparing its n with poolSize.
    return Profili.elenco(p.extra).firstOrNull { it.n == stato.poolSize }
}

fun campi(a: Applicazione, stato: SimplePool<*>): Map<String, Any> =
    lista(a, stato)?.let { Profili.campi(stato.poolSize, it.extra) } ?: emptyMap()

fun sezioneCorrente(sez: MutableIntState): Pair<String, String> =
    GestioneProfili.SEZIONI[sez.intValue]

fun righe(a: Applicazione, stato: SimplePool<*>, sez: MutableIntState,
          cat: MutableState<List<Categoria>>): List<Riga> {
    val me = profilo(a, stato) ?: return emptyList()
    val campi = campi(a, stato)
    val elenco = MatcherMatchResult(me, Profili.categorieBambino(campi), Categorie.scelte(campi))
    // Con lo stile del profilo attivo i separatori non compaiono tra le categorie
    val gruppi = if (StileProfilo.acceso(campi)) cat.value.filterNot { Separatori.isSeparatore(it.nome) }
                 else cat.value
    val recenti = when (sezioneCorrente(sez).second) {
        "movies" -> listOf(Categoria("recenti", "Aggiunti di recente"))
        "series" -> listOf(Categoria("recenti", "Aggiunti di recente"),
                           Categoria("stagioni", "Nuove stagioni"))
        else -> emptyList()
    }
    return elenco.righe(sezioneCorrente(sez).second, gruppi, recenti,
        sezioneCorrente(sez).second == "live")
}

fun sposta(a: Applicazione, stato: SimplePool<*>, sez: MutableIntState,
           cat: MutableState<List<Categoria>>, noi: CategorieStato, sc: CoroutineScope,
           destinazione: MutableIntState, r: Riga, su: Boolean) {
    val prima = Categorie.scelte(campi(a, stato))
    val chiave = sezioneCorrente(sez).first
    // Only rows that are not off take part, so a move skips disabled rows when finding neighbours.
    val picchi = righe(a, stato, sez, cat).filter { !it.off }
    val i = picchi.indexOfFirst { it.cat.id == r.cat.id }
    val nuovo = if (i < 0) null else {
        val j = if (su) i - 1 else i + 1
        if (j !in picchi.indices) null else {
            // Nuovo rango a metà tra la riga scavalcata e la sua vicina, o un passo oltre se non c'è
            val vicino = picchi.getOrNull(if (su) j - 1 else j + 1)?.r
            val voglio = when {
                // The new rank falls midway between the row being passed and the one beyond it,
                // e.g. ranks 10 and 20 give 15; at either end it goes one step past instead.
                vicino != null -> (vicino + picchi[j].r) / 2
                su -> picchi[j].r - 1
                else -> picchi[j].r + 1
            }
            // "tutti" and pseudo-categories are stored with an empty name.
            val nome = if (r.cat.id != "tutti" && r.cat.id !in Categorie.PSEUDO) r.cat.nome else ""
            Categorie.senza(prima, chiave, r.cat) +
                Scelta("$chiave|${r.cat.id}", nome, picchi[i].off, voglio)
        }
    } ?: return
    a.azione("categorie", "${if (su) "su " else "giu' "}${r.cat.id}")
    // Dopo il salvataggio la selezione segue la riga spostata
    val dopo = {
        val k = righe(a, stato, sez, cat).indexOfFirst { it.cat.id == r.cat.id }
        if (k >= 0) noi.setIndice(k)
    }
    // The change ignores the list it is given and writes the choices computed above from the state
    // read before launching.
    sc.launch { scrivi(a, stato, noi, dopo, { _: List<Scelta> -> nuovo }, destinazione) }
}

fun commuta(sez: MutableIntState, destinazione: MutableIntState,
            stato: SimplePool<*>, sc: CoroutineScope, a: Applicazione, r: Riga,
            noi: CategorieStato, piuNo: Boolean) {
    if (r.cat.id == "tutti") return
    val sezione = sezioneCorrente(sez)
    val id = r.cat.id
    // Le pseudo-categorie si salvano senza nome
    val cambia: (List<Scelta>) -> List<Scelta> = if (piuNo && id !in Categorie.PSEUDO) {
        { scelte ->
            Categorie.senza(scelte, sezione.first, r.cat) +
                Scelta("${sezione.first}|$id", r.cat.nome, !r.off, r.r)
        }
    } else {
        { scelte ->
            Categorie.senza(scelte, sezione.first, r.cat) +
                Scelta("${sezione.first}|$id", "", !r.off, r.r)
        }
    }
    sc.launch { scrivi(a, stato, noi, {}, cambia, destinazione) }
    // The log uses the state before the toggle, so a row that was off is logged as "accendi".
    a.azione("categorie", "${if (r.off) "accendi " else "spegni "}$id")
}

fun commutaXxx(a: Applicazione, stato: SimplePool<*>,
               sc: CoroutineScope, chiestoOff: MutableState<Boolean>,
               chiestoOn: MutableState<Profilo?>, noi: CategorieStato, destinazione: MutableIntState) {
    val p = lista(a, stato) ?: return
    val me = profilo(a, stato) ?: return
    if (me.bambino || chiestoOff.value) return
    val sessione = a.sessioneXxx
    // When a PIN is needed, only the profile to ask for is recorded; no type change is made here.
    if (sessione.chiedePin(stato.pool as String, me, !me.conXxx)) {
        a.azione("categorie", "xxx: pin")
        chiestoOn.value = me
        return
    }
    // Un profilo adulto passa tra "adulto" e "adulto_xxx"; un profilo bambino resta tale
    val tipo = if (me.tipo == "bambino") "bambino"
               else if (!me.conXxx) "adulto_xxx" else "adulto"
    val nuovo = Bozza(me.n, me.nome, me.avatar, tipo, me.pin)
    a.azione("categorie", "xxx ${if (tipo == "adulto_xxx") "acceso" else "spento"}")
    // Set before launching, so further calls return at the check above while it stays true.
    chiestoOff.value = true
    sc.launch { persisti(a, p, nuovo, noi, chiestoOff, stato, me, destinazione) }
}
