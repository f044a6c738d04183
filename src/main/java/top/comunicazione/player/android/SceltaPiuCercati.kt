package top.comunicazione.player.android

/** Invia una scelta di ricerca (POST json con segreto). Suspend: usa fetch(). */
suspend fun Applicazione.sceltaPiuCercati(corpoJson: String?): Any = domini.fetch(domini.appPath() + "_bo/cerca/scelta", "POST", mapOf("Content-Type" to "application/json") + segretoHeader(), corpoJson, oltre200 = setOf(400, 403, 429))
