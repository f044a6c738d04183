package top.comunicazione.player.android

fun Riproduttore.segnalaPezzoNegato(codice: Int) {
    // segna il pezzo come fallito e lo segnala con il codice ricevuto
    if (chiuso) return
    // The flag is set only while open; a pause only changes the message.
    pezzoFallito = true
    val pausa = if (stato.inPausa) " (in pausa)" else ""
    segnala(
        "errore", "pezzo_negato",
        "lo stesso pezzo ha risposto $codice 3 volte: niente altri tentativi$pausa",
        codice, null, false
    )
}
