package top.comunicazione.player.android

import kotlinx.coroutines.CoroutineScope

// Invia lo stato privacy del dispositivo (did, abilitazione, proxy instradato)
// insieme al motivo della segnalazione.
internal class SegnalaPrivacy(
    private val applicazione: Applicazione,
    private val did: String,
    private val motivo: String?,
    private val nodoDetto: String?,
) { suspend operator fun invoke(scope: CoroutineScope) = applicazione.inviaStatoPrivacy(
        linkedMapOf<String, Any?>(
            "did" to did, "enabled" to applicazione.privacy.abilitata,
            "proxy" to (nodoDetto ?: applicazione.privacy.instradato?.id), "motivo" to motivo
        ).also { it["app"] = "0.1.151 c151" }
    ) }
