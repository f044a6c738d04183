package top.comunicazione.player.android

import kotlinx.coroutines.delay

internal suspend fun Riproduttore.cicloProporzioni() {
    // Dopo 2020 ms si mostra l'etichetta delle proporzioni, se non è già scaduta
    delay(2020)
    val t = app.orologio.nowMillis()
    // The label is dropped when missing or once the clock reaches mData.
    val testo = etichetta.mNext as String?
    stato.etichettaProporzioni = if (testo == null || t >= etichetta.mData) null else testo
}
