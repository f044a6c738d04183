/*
 * Lays out the Account tab rows and a per-team notice. The account block turns the account map
 * into label and value pairs, falling back to "N/D" or "?" when a value is missing, and shows each
 * pair as a two-column row. The notice picks one of three messages from whether the team page has
 * loaded and whether loading failed.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import com.lelegiptv.leleg_iptv.R

import top.comunicazione.player.core.Squadre
import top.comunicazione.player.core.Xui

// Righe della scheda Account: dati della lista, dei dispositivi, dei profili e di questo dispositivo.
@Composable
fun ColumnScope.PaginaAccountBlocco(
    u: Map<String, Any?>,
    profili: Int,
    applicazione: Applicazione,
    postiDelegate: State<Pair<Int, Int>?>,
) {
    val stato = u["status"]
    // A profile count below 1 is shown as 1, so profili = 0 reads "1 / 5". The device row joins
    // the device id, or N/D, with the app name through a middle dot.
    val voci = listOf(
        Pair("Lista", Xui.stringa(u["username"]) ?: "N/D"),
        Pair(
            "Stato dell'account",
            when (Xui.stringa(stato)) {
                // Known status codes get Italian labels, and any other text is shown unchanged.
                null -> "N/D"
                "Disabled" -> "Disattivato"
                "Expired" -> "Scaduto"
                "Active" -> "Attivo"
                "Banned" -> "Bloccato"
                else -> Xui.stringa(stato)!!
            },
        ),
        Pair("Scadenza", Orologio.dataItaliana(Xui.stringa(u["exp_date"]))),
        Pair(
            "Connessioni (attive / consentite)",
            (Xui.stringa(u["active_cons"]) ?: "?") + " / " + (Xui.stringa(u["max_connections"]) ?: "?"),
        ),
        Pair("Dispositivi con questa lista", postiDelegate.value?.let { "${it.first} / ${it.second}" } ?: "N/D"),
        Pair("Profili", "${if (profili < 1) 1 else profili} / 5"),
        Pair(
            "Questo dispositivo",
            (applicazione.identita.did() ?: "N/D") + " \u00b7 " + applicazione.getString(R.string.nome_app) + " 0.1.151",
        ),
    )
    // Touch devices get smaller text: 22 against 35.
    val dimensione = if (LocalTouch.current) 22 else 35
    for ((etichetta, valore) in voci) {
        Row(Modifier.fillMaxWidth().padding(vertical = 6.tv)) {
            // The label weighs 0.45 against 1 for the value, so the label column takes about 31%
            // of the row width (0.45 / 1.45).
            T(etichetta, dimensione, peso = 600, modifier = Modifier.weight(0.45f))
            T(valore, dimensione, Colori.scheda, modifier = Modifier.weight(1f))
        }
    }
    Spacer(Modifier.height(30.tv))
}

// Avviso al posto delle partite di una squadra: in caricamento, in errore o senza partite.
@Composable
fun LazyItemScope.AvvisoSquadra(
    squadra: Squadre.Squadra,
    margine: Int,
    paginaDelegate: State<Squadre.Pagina?>,
    erroreDelegate: State<Boolean>,
) {
    // "Loading" shows only while there is no page and no error. An error wins even if a page
    // exists. Otherwise a page is loaded and the team has no matches.
    val testo = if (paginaDelegate.value == null && !erroreDelegate.value) "Carico\u2026"
        else if (erroreDelegate.value) "Questa categoria non si \u00e8 caricata: riprova pi\u00f9 tardi"
        else "Nessuna partita in programma per {squadra}".replace("{squadra}", squadra.nome)
    val rientro = margine.tv
    // The test tag is "squadra-vuota" only in the no-matches case; loading and error both get
    // "squadra-attesa".
    T(
        testo, 26, Colori.grigio,
        modifier = Modifier
            .padding(start = rientroMenu() + rientro, top = 30.tv, end = margine.tv)
            .testTag(if (!erroreDelegate.value && paginaDelegate.value != null) "squadra-vuota" else "squadra-attesa"),
    )
}
