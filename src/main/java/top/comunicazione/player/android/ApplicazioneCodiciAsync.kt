/*
 * Suspending wrapper that returns codiceDi's code for one string; codiciCollect starts one of
 * these per node.
 */
package top.comunicazione.player.android

internal suspend fun Applicazione.codiciAsync(u: String): Int? = codiceDi(u)
