/*
 * Installs the activity's key handler for as long as the effect lives and clears it on dispose.
 * Each event passes through an ordered chain: full-screen live, touch, Back, live remote keys, the
 * live channel list, then general navigation. The first branch that applies decides the result. OK
 * is not acted on here; the handler maps the zone to an `Esito` and passes it to the lambda that
 * `Xxx` refreshes in `lanciaGestoreEsiti`. Returning true consumes the event, and false leaves it
 * to the activity.
 */
package top.comunicazione.player.android

import android.view.KeyEvent
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.LiveStato
import top.comunicazione.player.core.Osd
import top.comunicazione.player.core.XxxStato

// Tastiera della pagina xxx: finché l'effetto vive, i tasti dell'attività arrivano qui.
internal fun DisposableEffectScope.PaginaXxxTastiera(
    attivita: MainActivity,
    stato: XxxStato,
    livePiatto: LiveStato,
    osd: Osd,
    riproduttore: Riproduttore,
    application: Applicazione,
    touch: Boolean,
    vociLivePreview: ArrayList<HomeStato.Voce>,
    vociLivePreviewState: MutableState<Boolean>,
    ridisegna: MutableIntState,
    ridisegnaTasto: MutableIntState,
    vociLivePreviewTastoSelezioneVerticale: MutableState<HomeStato.Voce>,
    lanciaGestoreEsiti: MutableState<(XxxStato.Esito) -> Unit>,
): DisposableEffectResult {
    // Esito del Back alla pressione, restituito anche al suo rilascio.
    var indietroConsumato = false
    // The order of the checks matters: full-screen live takes every key before the touch and Back
    // branches can see it.
    attivita.suTasto = r@{ evento ->
        val giu = evento.action == KeyEvent.ACTION_DOWN
        // True when the live panel is shown on its own, with no menu and no search over it.
        val quadro = stato.scheda == XxxStato.Scheda.LIVE && !stato.menuAperto && !stato.inRicerca
        // Live a schermo intero: tutti i tasti vanno alla live.
        if (stato.scheda == XxxStato.Scheda.LIVE && !stato.menuAperto && livePiatto.schermoIntero) {
            return@r tastoLive(evento, livePiatto, osd, riproduttore,
                { vociLivePreviewState.value }, { vociLivePreviewState.value = it },
                application, { ridisegna.intValue++ })
        }
        // Su touch serve solo Back, per chiudere la ricerca.
        if (touch) {
            // On touch, only Back with the search open is consumed; the press and the release both
            // return true, so the release does not reach the system either.
            if (evento.keyCode == KeyEvent.KEYCODE_BACK && stato.inRicerca) {
                if (giu) {
                    PaginaXxxStato.testoRicerca = ""
                    stato.chiudiRicerca()
                    Ordine.Xxxridisegna(ridisegna)
                }
                return@r true
            }
            return@r false
        }
        // Back risale di una zona; dalle schede lo lascia al sistema.
        if (evento.keyCode == KeyEvent.KEYCODE_BACK) {
            if (giu) {
                stato.aiRisultatiInAttesa = false
                // Set on the press and kept, so the release returns the same answer. From the tabs
                // the value is false, and Back goes on to the system.
                indietroConsumato = when (stato.zona) {
                    // The menu case returns whatever `chiudiMenu()` reports.
                    XxxStato.Zona.MENU -> stato.chiudiMenu()
                    XxxStato.Zona.SCHEDE -> false
                    XxxStato.Zona.PILLOLE -> {
                        stato.zona = XxxStato.Zona.SCHEDE
                        stato.riga = if (stato.scheda == XxxStato.Scheda.LIVE) XxxStato.Riga.LIVE else XxxStato.Riga.FILM
                        true
                    }
                    XxxStato.Zona.TASTIERA -> {
                        if (stato.zona == XxxStato.Zona.TASTIERA) { stato.zona = XxxStato.Zona.SCHEDE; stato.riga = XxxStato.Riga.CAMPO; true } else false
                    }
                    XxxStato.Zona.RISULTATI -> {
                        stato.zona = XxxStato.Zona.SCHEDE
                        stato.riga = XxxStato.Riga.CAMPO
                        true
                    }
                    XxxStato.Zona.ELENCO -> {
                        stato.zona = XxxStato.Zona.SCHEDE
                        stato.riga = if (stato.scheda == XxxStato.Scheda.LIVE) XxxStato.Riga.LIVE else XxxStato.Riga.FILM
                        true
                    }
                }
                if (indietroConsumato) Ordine.Xxxridisegna(ridisegna)
            }
            return@r indietroConsumato
        }
        // CH+/- e Play/Pause sul quadro live vanno alla live.
        if (quadro && evento.keyCode in setOf(KeyEvent.KEYCODE_CHANNEL_UP, KeyEvent.KEYCODE_CHANNEL_DOWN,
                KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_PAUSE)) {
            // Counted only on the press, while the live handler still receives both the press and
            // the release.
            if (giu) ridisegnaTasto.intValue += 1
            return@r tastoLive(evento, livePiatto, osd, riproduttore,
                { vociLivePreviewState.value }, { vociLivePreviewState.value = it },
                application, { ridisegna.intValue++ })
        }
        // Elenco dei canali sul quadro live: frecce e OK, anche al rilascio.
        if (quadro && stato.zona == XxxStato.Zona.ELENCO) {
            // The list handles presses and releases. An OK release reports the previewed stream
            // id, or an empty one when nothing is in preview.
            ridisegnaTasto.intValue += 1
            val consumato = when (evento.keyCode) {
                KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_NUMPAD_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> {
                    if (giu) {
                        // A repeat count above 0 tells `okPremuto` the key is being held.
                        livePiatto.okPremuto(System.currentTimeMillis(), evento.repeatCount > 0)
                    } else {
                        livePiatto.okRilasciato()
                        val streamId = livePiatto.inAnteprima?.streamId ?: ""
                        application.azione("xxx", "ok canale " + streamId)
                    }
                    true
                }
                KeyEvent.KEYCODE_DPAD_UP -> {
                    // `freccia` gets both a step action and a jump action, and decides between
                    // them using `stato.passi` and the event.
                    if (giu) freccia(stato.passi, evento, { stato.su() }, { livePiatto.su() })
                    true
                }
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    if (giu) freccia(stato.passi, evento, { stato.giù() }, { livePiatto.giu() })
                    true
                }
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    if (giu) freccia(stato.passi, evento, { stato.sinistra() }, { stato.saltaSinistra() })
                    true
                }
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    if (giu) freccia(stato.passi, evento, { stato.destra() }, { stato.saltaDestra() })
                    true
                }
                else -> false
            }
            Ordine.Xxxridisegna(ridisegna)
            return@r consumato
        }
        // Outside the list, releases are consumed with no action, so each action runs once per
        // press.
        if (!giu) return@r true
        if (quadro) ridisegnaTasto.intValue += 1
        val consumato = when (evento.keyCode) {
            KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_NUMPAD_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> {
                // Cosa fa l'OK lo decide il gestore degli esiti, secondo la zona.
                if (evento.repeatCount == 0) {
                    val gestore = lanciaGestoreEsiti.value
                    stato.aiRisultatiInAttesa = false
                    gestore(when (stato.zona) {
                        XxxStato.Zona.MENU -> XxxStato.Esito.MENU
                        XxxStato.Zona.SCHEDE -> if (stato.riga == XxxStato.Riga.CAMPO) XxxStato.Esito.RICERCA else XxxStato.Esito.SCHEDA
                        // Zones with a count of 0 map to NIENTE, so `PaginaXxxEsito` never indexes
                        // an empty list.
                        XxxStato.Zona.PILLOLE -> if (stato.nPillole != 0) XxxStato.Esito.PILLOLA else XxxStato.Esito.NIENTE
                        XxxStato.Zona.TASTIERA -> XxxStato.Esito.TASTO
                        XxxStato.Zona.RISULTATI -> if (stato.nRisultati != 0) XxxStato.Esito.RISULTATO else XxxStato.Esito.NIENTE
                        XxxStato.Zona.ELENCO -> if (stato.nVoci != 0) XxxStato.Esito.VOCE else XxxStato.Esito.NIENTE
                    })
                }
                true
            }
            KeyEvent.KEYCODE_DPAD_UP -> {
                if (stato.menuAperto) {
                    // The index stops at the first entry. If the current entry is missing,
                    // `indexOf` gives -1, then -2, which is clamped to 0.
                    val i = vociLivePreview.indexOf(vociLivePreviewTastoSelezioneVerticale.value) - 1
                    vociLivePreviewTastoSelezioneVerticale.value = vociLivePreview[if (i < 0) 0 else i]
                } else {
                    freccia(stato.passi, evento, { stato.su() }, { stato.saltaSu() })
                }
                true
            }
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                if (stato.menuAperto) {
                    // The index stops at the last entry. A missing entry gives -1 + 1 = 0, the
                    // first one.
                    val i = vociLivePreview.indexOf(vociLivePreviewTastoSelezioneVerticale.value) + 1
                    val ultima = vociLivePreview.size - 1
                    vociLivePreviewTastoSelezioneVerticale.value = vociLivePreview[if (i > ultima) ultima else i]
                } else {
                    // The jump down receives `quadro`, so it can behave differently on the live
                    // panel.
                    freccia(stato.passi, evento, { stato.giù() }, { stato.saltaGiù(quadro) })
                }
                true
            }
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                freccia(stato.passi, evento, { stato.sinistra() }, { stato.saltaSinistra() })
                true
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                freccia(stato.passi, evento, { stato.destra() }, { stato.saltaDestra() })
                true
            }
            else -> false
        }
        // Every handled press requests a redraw, including keys that end up not consumed.
        Ordine.Xxxridisegna(ridisegna)
        consumato
    }
    // The cleanup removes the handler, so keys stop arriving once the page leaves composition.
    return onDispose { attivita.suTasto = null }
}
