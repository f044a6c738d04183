package top.comunicazione.player.android

import androidx.compose.runtime.Composable

private class ImmaginiLambda5(
    @Suppress("UNUSED_PARAMETER") flags: Int,
    private val classId: Int,
    private val text: String,
) {
    /**
     * Ids 0 and 2 both draw SfondoDellaScheda; any id above 2 draws SfondoGenere.
     */
    @Composable
    operator fun invoke() = when (classId) {
        0 -> SfondoDellaScheda(true, text)
        1 -> IntestazioneTop10(text)
        2 -> SfondoDellaScheda(true, text)
        else -> SfondoGenere(text)
    }
}
