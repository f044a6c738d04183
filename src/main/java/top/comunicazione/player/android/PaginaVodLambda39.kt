package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.MutableIntState
import kotlin.jvm.internal.Ref
import top.comunicazione.player.core.ArchivioStatoLambda7
import top.comunicazione.player.core.Osd
import top.comunicazione.player.core.SalvaPosizione

class PaginaVodLambda39(
    val riproduttore: Riproduttore,
    val richiesta: RichiestaVod,
    val activity: MainActivity,
    val posizione: SalvaPosizione,
    val applicazione: Applicazione,
    val statoRichiesta: MutableState<RichiestaVod>,
    val fatto: MutableState<Any?>,
    val uiTick: MutableIntState,
    val osd: Osd,
    val osdVisibile: MutableState<Boolean>
) : Function1<Any?, Any?> {
    /**
     * All player callbacks are assigned before PaginaPlayerVodApri opens the request, so they are
     * in place when playback starts.
     */
    override fun invoke(valore: Any?): Any? {
        // This flag starts false and is shared with the position callback across its calls.
        val fine = Ref.BooleanRef()
        riproduttore.suPosizione = SuProgressoVod(posizione, fine, applicazione, statoRichiesta, fatto, riproduttore, uiTick)
        riproduttore.suFine = { if (statoRichiesta.value.episodio == null) applicazione.navigazione.indietro() }
        riproduttore.suSospensione = ArchivioStatoLambda7(riproduttore, posizione, applicazione, 11)
        riproduttore.suAbbandono = PagineLambda15(applicazione, 26)
        Ordine.paginaPlayerVodApri(posizione, applicazione, riproduttore, statoRichiesta, fatto, uiTick, richiesta)

        // Branch 5 is the VOD key handler, with posizione as the exit data it saves on Back.
        activity.suTasto = { PaginaVodLambda34(osd, applicazione, osdVisibile, riproduttore, posizione, uiTick, 5).invoke(it) as Boolean }
        // The returned handle is what undoes this setup when the page is disposed.
        return PaginaLiveDisposeRiproduttore(activity, riproduttore, posizione, applicazione, 1)
    }
}
