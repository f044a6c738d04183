package top.comunicazione.player.android

/** Legge la chiave (null se manca). */
suspend fun DepositoFile.get(chiave: String): String? {
    val f = file(chiave)
    // readText decodes as UTF-8, Kotlin's default charset for it.
    return if (f.exists()) f.readText() else null
}
