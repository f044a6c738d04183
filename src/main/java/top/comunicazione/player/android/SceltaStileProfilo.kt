package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController
import top.comunicazione.player.core.GestioneProfili
import top.comunicazione.player.core.PinDelProfilo
import top.comunicazione.player.core.ProceduraProfilo

/** Scelta dello stile nel profilo aperto. */
internal class SceltaStileProfilo(
    private val indiceOriginale: Int,
    private val applicazione: Applicazione,
    private val menuAperto: MutableState<Boolean>,
    private val bozza: MutableState<GestioneProfili.Bozza>,
    private val pin: PinDelProfilo,
    private val mostraPin: Boolean,
    private val tastiera: SoftwareKeyboardController?,
    private val statoCifre: MutableState<String?>,
    private val statoCifre2: MutableState<String?>,
    private val statoCifre3: MutableState<Boolean>,
    private val profilo: Applicazione.ModificaProfilo,
    private val pannelloAperto: MutableState<Boolean>,
    private val sceltaStile: MutableState<Int?>,
    private val stato: MutableState<Boolean>,
    private val pinCambiato: MutableState<Boolean>,
) : (Int) -> Unit {
    /**
     * The menu closes on every choice, even a repeated one or one on a bozza without n.
     */
    override fun invoke(indice: Int) {
        menuAperto.value = false
        val adulto = indice == 0
        // The PIN digits close only on a real change of style, and only for a bozza that has n.
        if (indice != indiceOriginale && bozza.value.n != null) {
            Ordine.paginaProfiloChiudiCifrePin(
                pin, mostraPin, tastiera, statoCifre, statoCifre2,
                statoCifre3, true,
            )
        }
        // Il passaggio a bambino si ferma se non resterebbe nessun adulto.
        when {
            indice == indiceOriginale || bozza.value.n == null -> Unit
            // The adult count is checked as if this bozza were already bambino. If it fails, only
            // the notice is shown and the bozza is not touched.
            indice == 2 && !GestioneProfili.restaUnAdulto(
                Ordine.paginaProfiloElenco(applicazione, profilo), bozza.value.copy(tipo = "bambino"), null,
            ) -> suAvviso(GestioneProfili.testo("ultimo_adulto", 409))
            // The order is log, then close the panel, then replace the bozza with a copy whose
            // tipo is bambino and, as at creation, without PIN: the save sends the PIN's removal.
            indice == 2 -> {
                applicazione.azione("profili", "stile ${bozza.value.n}: bambino")
                pannelloAperto.value = false
                pinCambiato.value = true
                bozza.value = bozza.value.copy(tipo = "bambino", pin = null, pinAmbito = "profilo")
            }
            // Da bambino a un altro stile la bozza resta com'è: l'indice
            // scelto attende la domanda del PIN.
            bozza.value.tipo == "bambino" -> {
                // SCELTE is read here only for the log text. The bozza itself is left unchanged.
                val scelta = ProceduraProfilo.SCELTE[indice]
                applicazione.azione(
                    "profili", "stile ${bozza.value.n}: da bambino a $scelta, la domanda del pin",
                )
                // The chosen index is stored for the PIN question. The style is not applied yet.
                sceltaStile.value = indice
            }
            else -> paginaProfiloStile(applicazione, profilo, stato, bozza, adulto)
        }
    }
}
