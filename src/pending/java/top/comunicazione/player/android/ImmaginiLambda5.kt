package top.comunicazione.player.android

import androidx.compose.runtime.Composer

private class ImmaginiLambda5(
    @Suppress("UNUSED_PARAMETER") flags: Int,
    private val classId: Int,
    private val text: String,
) : Function2<Composer, Int, Unit> {
    /**
     * The constructor flags are discarded, so every branch passes 0x1. Ids 0 and 2 both draw
     * SfondoDellaScheda; any id above 2 draws SfondoGenere.
     */
    override fun invoke(p1: Composer, p2: Int) = when (classId) {
        0 -> SfondoDellaScheda(text, p1, androidx.compose.runtime.Updater.updateChangedFlags(0x1))
        1 -> IntestazioneTop10(text, p1, androidx.compose.runtime.Updater.updateChangedFlags(0x1))
        2 -> SfondoDellaScheda(text, p1, androidx.compose.runtime.Updater.updateChangedFlags(0x1))
        else -> SfondoGenere(text, p1, androidx.compose.runtime.Updater.updateChangedFlags(0x1))
    }
}
