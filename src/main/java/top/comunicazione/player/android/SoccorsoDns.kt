package top.comunicazione.player.android

import kotlinx.coroutines.CoroutineScope

internal class SoccorsoDns(private val applicazione: Applicazione, private val perche: String) {
        suspend operator fun invoke(scope: CoroutineScope) {
            // Read before the rescue runs, so dnsCambiato receives the info as it was beforehand.
            val info = applicazione.archivio.serverInfo()
            // Solo se il soccorso riesce si segnala il cambio di DNS; un errore vale come esito negativo.
            if (try { applicazione.accesso.soccorso() } catch (e: Exception) { false })
                applicazione.dnsCambiato(perche, info)
        }
    }
