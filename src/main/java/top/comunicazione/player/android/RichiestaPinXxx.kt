package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import top.comunicazione.player.core.Profilo

/**
 * Il PIN di un profilo adulto prima dei contenuti 18+: il tastierino sopra la pagina. Il PIN giusto
 * sblocca la coppia ([lista], profilo) per la sessione ed [esito] riceve true; Indietro rinuncia (false).
 */
@Composable
fun RichiestaPinXxx(app: Applicazione, activity: MainActivity?, lista: String?, profilo: Profilo, esito: (Boolean) -> Unit) {
    val messaggio = remember { mutableStateOf<String?>(null) }
    val errori = remember { mutableIntStateOf(0) }
    val esitoAttuale = rememberUpdatedState(esito)
    // Gli esiti (giusto, errato, troppi tentativi) e l'annullamento con un PIN nullo.
    val prova = remember(profilo, lista) {
        OsdWidgetsLambda0(app, { ok: Boolean -> esitoAttuale.value(ok) }, app.sessioneXxx, profilo, lista.orEmpty(), messaggio, errori)
    }
    DisposableEffect(activity, prova) {
        val indietro = activity?.registraIndietro { prova(null) }
        onDispose { indietro?.remove() }
    }
    // Ogni PIN rifiutato ricomincia il tastierino da capo.
    key(errori.intValue) {
        TastierinoLibero(activity, messaggio.value ?: "Inserisci il PIN di {nome}".replace("{nome}", profilo.nome), true) { pin ->
            prova(pin)
        }
    }
}
