/*
 * Groups a nested Titolo that pairs a px value with text lines.
 */
package top.comunicazione.player.core

object Tessere {
    data class Titolo(val px: Int, val righe: List<String>)
}
