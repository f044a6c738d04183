/*
 * Suspending wrapper that only calls riallinea on the given Osd.
 */
package top.comunicazione.player.android

import top.comunicazione.player.core.Osd

suspend fun riallineaOsd(osd: Osd) {
    osd.riallinea()
}
