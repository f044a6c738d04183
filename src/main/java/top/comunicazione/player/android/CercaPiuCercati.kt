package top.comunicazione.player.android

/** GET piu-cercati con If-None-Match sulla versione data. Suspend: usa fetch(). */
suspend fun Applicazione.cercaPiuCercati(specifier: String?): Any = domini.fetch(domini.appPath() + "_bo/cerca/piu-cercati", "GET", if (specifier == null) emptyMap() else mapOf("If-None-Match" to "\"" + specifier + "\""), saltaQuotaZero = true, oltre200 = setOf(404))
