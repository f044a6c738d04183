/*
 * A plain value holder that also carries favourite and arrow flags and an optional hint; the kind
 * may be null.
 */
package top.comunicazione.player.android

/** Un tasto della scheda: testo, tipo e azione al tocco. */
class TastoScheda(
    val testo: String,
    val tipo: top.comunicazione.player.android.TastoScheda.Tipo?,
    val preferito: Boolean,
    val conFreccia: Boolean,
    val suggerimento: String?,
    val suTap: () -> Unit,
) {
    enum class Tipo {
        TESTO,
        CUORE,
        STAGIONE,
    }
}
