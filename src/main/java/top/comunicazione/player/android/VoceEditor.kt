package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester

/** Voce dell'editor. */
class VoceEditor(
    val etichetta: String,
    val valore: String,
    val descrizione: String? = null,
    val tag: String?,
    val siNo: Boolean? = null,
    val suSiNo: ((Boolean) -> Unit)? = null,
    val valoreSotto: Boolean = false,
    val inLinea: (@Composable () -> Unit)? = null,
    val richiedi: FocusRequester? = null,
    val azione: () -> Unit
)
