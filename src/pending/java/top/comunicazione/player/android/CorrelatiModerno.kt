package top.comunicazione.player.android

// chiave: ETag già noto, inviato come If-None-Match
internal suspend fun Applicazione.correlatiModerno(chiave: String?, percorso: String): Map<String, Any?>? =
    domini.fetch("${domini.appPath()}$percorso", "GET", if (chiave != null) mapOf("If-None-Match" to chiave) else emptyMap(), null, true, null, setOf(404), null)
