/*
 * Draws the install-permission prompt inside a menu column: a centred explanatory message, then a
 * centred row with the Consenti and Più tardi buttons, 30 apart. Consenti receives fConsenti so
 * the caller can move focus onto it.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign

internal class PaginaPermessoMenu(private val fConsenti: FocusRequester, private val app: Applicazione, private val activity: MainActivity) {
    @Composable
    operator fun ColumnScope.invoke(z: Float) {
        T("Per ricevere gli aggiornamenti direttamente dall'app serve il permesso \"Installa app sconosciute\" per questa app. Con Consenti si apre la schermata di sistema: attiva l'interruttore e torna qui.", 32, modifier = Modifier.fillMaxWidth().padding(bottom = 30.tv), textAlign = TextAlign.Center)
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top) {
            // The click lambdas are remembered per app and activity, so recomposition keeps the
            // same instance unless those change. Consenti runs consenti and Più tardi runs
            // piuTardi, and the test tags let UI tests find each button.
            Pulsante("Consenti", Modifier.testTag("permesso-consenti"), fConsenti, onClick = remember(app, activity) { { consenti(app, activity) } })
            Spacer(Modifier.width(30.tv))
            Pulsante("Più tardi", Modifier.testTag("permesso-piu-tardi"), onClick = remember(app) { { piuTardi(app) } })
        }
    }
}
