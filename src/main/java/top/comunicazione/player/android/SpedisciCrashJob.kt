package top.comunicazione.player.android

/** Spedisce i crash con did e segreto dell'identita'. Suspend: spedisci() e' suspend. */
suspend fun Applicazione.spedisciCrashJob() = crash.spedisci(identita.did(), identita.segreto()) { p, m, b ->
    domini.fetch(domini.appPath() + p, m, segretoHeader() + mapOf("Content-Type" to "application/json"), b, oltre200 = setOf(400, 403, 413, 429), timeout = 3000L)
}
