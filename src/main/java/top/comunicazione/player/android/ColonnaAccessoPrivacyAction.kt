/*
 * Function object that passes the privacy flag and the application to privacyCommuta on each
 * invocation.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState

class ColonnaAccessoPrivacyAction(
    private val applicazione: Applicazione,
    private val privacy: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() = privacyCommuta(privacy, applicazione)
}
