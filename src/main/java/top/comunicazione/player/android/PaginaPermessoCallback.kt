/*
 * A no-argument callback that picks its action by classId. 0 runs consenti on the app and
 * activity, and any other value casts both to state holders for Ordine.PaginaProfiloconfermaNome.
 */
package top.comunicazione.player.android

internal class PaginaPermessoCallback(private val classId: Int, private val app: Any, private val activity: Any) : () -> Unit { override fun invoke() { when (classId) { 0 -> consenti(app as top.comunicazione.player.android.Applicazione, activity as top.comunicazione.player.android.MainActivity); else -> Ordine.PaginaProfiloconfermaNome(app as androidx.compose.runtime.MutableState<kotlin.String>, activity as androidx.compose.runtime.MutableState<top.comunicazione.player.core.GestioneProfili.Bozza>) } } }
