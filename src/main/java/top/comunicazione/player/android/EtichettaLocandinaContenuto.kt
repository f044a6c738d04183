/*
 * Draws a poster label as a red band holding the text, adding a white band with a fixed prompt
 * beneath it for the new-episode kind. Both bands share one text size taken from the poster's
 * width, and their vertical padding scales with it.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import top.comunicazione.player.core.Vetrine

@Composable
private fun BoxWithConstraintsScope.EtichettaLocandinaContenuto(
    rosso: Color,
    tipo: Vetrine.Etichette.Tipo,
    testo: String,
) {
    // Corpo del testo in proporzione alla larghezza della locandina (a scala 1), tra 11 e 18.
    val corpo = (maxWidth.value / LocalScala.current * 18f / 300f).toInt()
        .coerceIn(11, 18)
    // At scale 1, a 300-wide poster gives size 18, while a 150-wide one gives 9, which is raised
    // to 11.
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        // Padding is five eighteenths of the text size in integer math before conversion: size 18
        // gives 5, and size 11 gives 55/18, truncated to 3.
        Box(Modifier.fillMaxWidth().background(rosso, RectangleShape).padding(vertical = (corpo * 5 / 18).tv), contentAlignment = Alignment.Center) {
            T(testo, corpo, Color.White, 700, minLines = 1, maxLines = 2)
        }
        if (tipo == Vetrine.Etichette.Tipo.NUOVO_EPISODIO) {
            Box(Modifier.fillMaxWidth().background(Color.White, RectangleShape).padding(vertical = (corpo * 5 / 18).tv), contentAlignment = Alignment.Center) {
                T("Guarda subito", corpo, Color.Black, 700, minLines = 1, maxLines = 2)
            }
        }
    }
}
