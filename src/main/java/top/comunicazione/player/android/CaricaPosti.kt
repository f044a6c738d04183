package top.comunicazione.player.android

import androidx.compose.runtime.MutableState

import kotlin.math.abs
import kotlin.math.floor

// Legge quanti dispositivi usano la lista dell'account (se c'è un `username`), poi rilegge l'account.
suspend fun caricaPosti(
    u: Map<String, Any?>,
    applicazione: Applicazione,
    postiDelegate: MutableState<Pair<Int, Int>?>,
) {
    val valore = u["username"]
    // I numeri interi, anche scritti come decimali, diventano testo senza parte decimale.
    val nome = when (valore) {
        null -> null
        is String -> valore
        is Int, is Long -> valore.toString()
        is Number -> {
            val numero = valore.toDouble()
            // For example, 42.0 becomes "42" and 42.5 stays "42.5". Whole values of 1E15 or more
            // keep Double's text, such as "1.0E15".
            if (numero == floor(numero) && abs(numero) < 1E15) numero.toLong().toString() else numero.toString()
        }
        is Boolean -> valore.toString()
        else -> null
    }
    if (nome != null) {
        // A failed lookup stores null and clears the previous pair. Without a name, the old value
        // stays.
        val coppia = try { applicazione.telemetria.postiLista(nome) } catch (e: Exception) { null }
        postiDelegate.value = coppia
    }
    // Runs even without a name or after a failed lookup.
    applicazione.rileggiAccount()
}
