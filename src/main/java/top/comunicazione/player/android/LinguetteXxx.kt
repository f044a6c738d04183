package top.comunicazione.player.android

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.jvm.internal.Ref
import top.comunicazione.player.core.XxxStato

/** Colori delle linguette. GRIGIO_CAMPO ha lo stesso valore di CapsulaTelefono.GRIGIO. */
val GRIGIO_60 = Color(0x99FFFFFF)
val GRIGIO_CAMPO = Color(0xFF8C8C8C)

/** Trascinamento orizzontale sulle linguette: [dx] accumula lo spostamento
 *  del gesto, a fine gesto si passa alla scheda vicina nel verso trascinato. */
suspend fun PointerInputScope.trascinaScheda(
    dx: Ref.FloatRef,
    scheda: XxxStato.Scheda,
    suScheda: (XxxStato.Scheda) -> Unit,
) = detectHorizontalDragGestures(
    onDragStart = { dx.element = 0f },
    onDragEnd = {
        val schede = XxxStato.Scheda.entries
        val vicina = schede.indexOf(scheda) + if (dx.element < 0f) 1 else -1
        if (dx.element != 0f && vicina in schede.indices) suScheda(schede[vicina])
        dx.element = 0f
    },
    onDragCancel = { dx.element = 0f },
    onHorizontalDrag = { _, spostamento -> dx.element += spostamento },
)
