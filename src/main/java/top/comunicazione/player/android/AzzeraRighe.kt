package top.comunicazione.player.android

/**
 * Riporta subito le righe a zero quando né la squadra né la scheda sopra sono aperte.
 */
private suspend fun azzeraRighe(
    squadraSopraAperta: Boolean,
    schedaSopraAperta: Boolean,
    animScheda: top.comunicazione.player.android.SchedaSopraAnimazione,
) {
    // Snaps only when righe is not already 0f, so no snap is issued when nothing would change.
    if (!squadraSopraAperta && !schedaSopraAperta && animScheda.righe.value != 0f) {
        animScheda.righe.snapTo(0f)
    }
}
