package top.comunicazione.player.android

// Rilegge l'account solo se il DNS non risulta disattivato all'avvio.
internal suspend fun Applicazione.primiPassi2() {
    if (!dnsDisattivoAllAvvio()) rileggiAccount()
}
