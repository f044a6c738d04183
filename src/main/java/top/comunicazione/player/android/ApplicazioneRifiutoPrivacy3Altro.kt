package top.comunicazione.player.android

// Codice di risposta dell'altro nodo per la stessa prova.
internal suspend fun Applicazione.rifiutoPrivacy3Altro(prova: String): Int? {
    // This returns codiceDi's result as is, null included.
    return codiceDi(prova)
}
