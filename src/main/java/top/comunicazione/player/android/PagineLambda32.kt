/*
 * Draws a tile title, turning the stored dente index into a TextAlign.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.Modifier

/**
 * Ridisegna il titolo di una tessera.
 */
class PagineLambda32(
    val titolo: String,
    val accento: Int,
    val dente: Int,
    val box: Modifier,
    val attiva: Int,
) {
  @Composable
  operator fun invoke(): Unit {
    // dente must be a valid index into TextAlign.values(), or the lookup throws.
    TitoloTessera(titolo, accento, TextAlign.values()[dente], box)
  }
}
