package top.comunicazione.player.android

import androidx.compose.runtime.MutableState

/** Inoltra (sezione, id) alla funzione corrente in [chiedi]. */
internal fun inoltraChiedi(chiedi: MutableState<(String, String) -> Unit>): (String, String) -> Unit =
    { s, id -> chiedi.value(s, id) }

/** Vero se l'opzione indicata della sezione indicata non è in sola lettura. */
internal fun opzioneModificabile(sezioni: MutableState<List<SezioneImp>>): (Int, Int) -> Boolean =
    { sezione, opzione ->
        val soloLettura = (sezioni.value.getOrNull(sezione)?.opzioni?.getOrNull(opzione) as? OpzioneImp)?.soloLettura == true
        !soloLettura
    }

/** Scrive in [valore] il primo dei due argomenti. */
internal fun aggiornaValore(valore: MutableState<Float>): (Float, Float) -> Unit =
    { nuovo, _ -> valore.value = nuovo }
