package top.comunicazione.player.android

import kotlinx.coroutines.CoroutineScope

// Registra l'azione e torna alla pagina precedente.
internal fun PaginaXxxBambinoIndietro(applicazione: Applicazione): suspend CoroutineScope.() -> Unit = {
    applicazione.azione("xxx", "bambino: indietro")
    applicazione.navigazione.indietro()
}
