package top.comunicazione.player.android

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import top.comunicazione.player.core.Proxy

// Segnala un problema di account solo se tutti gli altri DNS che rispondono
// danno 511 o 512.
internal suspend fun Applicazione.rifiutoPrivacy2(codice: Int, suAccount: (String) -> Unit, altri: List<String>) {
    val codici = withContext(Dispatchers.IO) {
        codiciScope(altri)
    }
    // Nodes with no code are ignored.
    val validi = codici.filterNotNull()
    // If no node gives a code, the list is empty, all() is true, and the account path runs.
    if (!validi.all { it == 511 || it == 512 }) return
    azione("privacy", "account: $codice da tutti i DNS (${validi.size} altri)")
    // A null message becomes an empty string.
    suAccount(Proxy.messaggioAccount(codice) ?: "")
}
