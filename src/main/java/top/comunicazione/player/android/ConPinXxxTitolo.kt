package top.comunicazione.player.android

import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.Titolo

suspend fun Applicazione.conPinXxxTitolo(titolo: Titolo, pagina: Pagina, poi: () -> Unit) {
    // Prima le categorie del tipo del titolo, poi la verifica sul contenuto per adulti.
    sappiCategorie(if (titolo.serie) "series" else "movies")
    if (navigazione.corrente != pagina) return                   // l'utente se n'è andato: lascia perdere
    // When the PIN is required, poi is stored in pinXxxPorta instead of running; otherwise it runs
    // at once.
    if (titoloAdulto(titolo) && chiedePinXxx()) { azione("xxx", "pin porta"); pinXxxPorta = poi } else poi()
}
