/*
 * Calls rileggiAccount unconditionally, unlike primiPassi2, which skips it when
 * dnsDisattivoAllAvvio returns true.
 */
package top.comunicazione.player.android

internal suspend fun Applicazione.primiPassi3() {
    rileggiAccount()
}
