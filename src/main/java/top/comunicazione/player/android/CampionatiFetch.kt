/*
 * Sends a GET to the championships path, adding If-None-Match only when a tag is given, with 404
 * passed in oltre200.
 */
package top.comunicazione.player.android

suspend fun Applicazione.campionatiFetch(s: String?): Any? = domini.fetch(
    domini.appPath() + "_bo/squadre/campionati", "GET",
    if (s != null) mapOf("If-None-Match" to s) else emptyMap(),
    saltaQuotaZero = true, oltre200 = setOf(404)
)
