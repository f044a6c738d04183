/*
 * Wraps a stored content object in a composable body, and the integer class id fixed at
 * construction picks its layout. Ids 0, 3 and 4 call the content with a full-size Modifier, id 2
 * runs it inside a spaced column, and 1 or any other id calls it with no arguments. The content
 * must have the function shape that its id expects.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

private class XxxLambda20(private val contenuto: Any, private val classId: Int) {
    // Più contenuti condividono questa classe: il classId sceglie come comporli.
    val corpo: @Composable () -> Unit = {
        when (classId) {
            // classId never changes, so every recomposition of corpo takes the same branch; an id
            // of 7, for example, falls through to casoAltro.
            0 -> caso0()
            1 -> caso1()
            2 -> caso2()
            3 -> caso3()
            4 -> caso4()
            else -> casoAltro()
        }
    }

    @Composable
    fun caso1() {
        (contenuto as @Composable () -> Unit)()
    }

    // Colonna larga quanto lo schermo, con spazio fisso tra le voci.
    @Composable
    fun caso2() {
        // The content runs with this column as its receiver, so its children get the 20 spacing
        // between them and can use ColumnScope modifiers.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 30.tv),
            verticalArrangement = Arrangement.spacedBy(20.tv),
            horizontalAlignment = Alignment.Start
        ) {
            (contenuto.composabile<@Composable ColumnScope.() -> Unit>())(this)
        }
    }

    @Composable
    fun caso3() {
        (contenuto.composabile<@Composable (Modifier) -> Unit>())(Modifier.fillMaxSize())
    }

    @Composable
    fun caso4() {
        (contenuto.composabile<@Composable (Modifier) -> Unit>())(Modifier.fillMaxSize())
    }

    @Composable
    fun casoAltro() {
        (contenuto as @Composable () -> Unit)()
    }

    /**
     * Same call as caso3 and caso4: the content receives a Modifier that fills the whole available
     * space.
     */
    @Composable
    fun caso0() {
        (contenuto.composabile<@Composable (Modifier) -> Unit>())(Modifier.fillMaxSize())
    }
}
