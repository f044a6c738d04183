/*
 * Keeps an activity, two flags and three callbacks and, when invoked during composition, passes
 * them in the same order to DomandaPinEditor.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable

internal class EditorStileLambda7 constructor(
    private val activity: MainActivity,
    private val flag1: Boolean,
    private val flag2: Boolean,
    private val onFirst: () -> Unit,
    private val onSecond: () -> Unit,
    private val onThird: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        DomandaPinEditor(
            activity,
            flag1,
            flag2,
            onFirst,
            onSecond,
            onThird
        )
    }
}
