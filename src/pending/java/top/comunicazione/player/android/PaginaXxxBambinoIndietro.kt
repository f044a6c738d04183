package top.comunicazione.player.android

import kotlinx.coroutines.CoroutineScope

// Registra l'azione e torna alla pagina precedente.
private fun PaginaXxxBambinoIndietro(applicazione: Applicazione): suspend CoroutineScope.() -> Unit = {
    applicazione.azione("xxx", "bambino: indietro")
    applicazione.navigazione.indietro()
}
