package top.comunicazione.player.core

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.statusBarsIgnoringVisibility
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Indica se i bordi di sistema (barre di sistema e ritaglio del display) sono già stati applicati
 * come spaziatura da un [ConBordiSistema] esterno.
 *
 * Ha un valore predefinito falso, così un composable fuori da un [ConBordiSistema] si comporta
 * come se i bordi non fossero applicati.
 */
val LocalBordiApplicati = staticCompositionLocalOf { false }

/**
 * Avvolge [contenuto] in un contenitore a tutto schermo.
 * Quando [bordiApplicati] è vero, lo sfondo è nero e il contenuto è spostato dentro le barre di
 * sistema e il ritaglio del display; altrimenti lo sfondo è trasparente e non c'è spaziatura.
 * Il valore è reso disponibile al contenuto tramite [LocalBordiApplicati].
 */
@Composable
fun ConBordiSistema(bordiApplicati: Boolean, contenuto: @Composable () -> Unit) {
    Box(Modifier.fillMaxSize().background(if (bordiApplicati) Color.Black else Color.Transparent).testTag("bordi-sistema"), contentAlignment = Alignment.TopStart) {
        // The union takes the larger of system bars and cutout on each side. WindowInsets(0) means
        // no padding. Clipping keeps content out of the black inset area drawn by the outer box.
        Box(Modifier.fillMaxSize().windowInsetsPadding(if (bordiApplicati) WindowInsets.systemBars.union(WindowInsets.displayCutout) else WindowInsets(0)).clipToBounds(), contentAlignment = Alignment.TopStart) {
            // Provided inside the padded box, so nested altoAMano and bassoAMano return zero and
            // the padding is not added twice.
            CompositionLocalProvider(LocalBordiApplicati provides bordiApplicati) { contenuto() }
        }
    }
}

/** Spazio da lasciare in alto a mano: zero se i bordi sono applicati, altrimenti l'altezza della barra di stato. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun altoAMano(): Dp = if (LocalBordiApplicati.current) 0.dp else {
    // The IgnoringVisibility inset keeps reporting the status bar height while the bar is hidden,
    // so this top space stays the same when the bar shows or hides.
    val statusIgnorati = WindowInsets.statusBarsIgnoringVisibility; val density = LocalDensity.current; with(density) { statusIgnorati.getTop(density).toDp() }
}

/** Spazio da lasciare in basso a mano: zero se i bordi sono applicati, altrimenti l'altezza della barra di navigazione. */
@Composable
fun bassoAMano(): Dp = if (LocalBordiApplicati.current) 0.dp else {
    // Unlike the top, this follows current visibility and can drop to zero when the navigation bar
    // is hidden.
    WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
}
