package top.comunicazione.player.android

/**
 * Opzione di una pagina di impostazioni. [siNo] e [suSiNo] servono alle
 * opzioni sì/no (etichette [testoSi]/[testoNo]); [valore] è il valore da
 * mostrare (null ⇒ non mostrato).
 */
class OpzioneImp(
    val testo: String,
    val descrizione: String? = null,
    val tag: String?,
    val siNo: Boolean? = null,
    val suSiNo: ((Boolean) -> Unit)? = null,
    val valore: String? = null,
    onInvio: () -> Unit = {},
    val pagina: String? = null,
    val soloLettura: Boolean = false,
    val testoSi: String = "Sì",
    val testoNo: String = "No",
    val azione: () -> Unit = onInvio,
)
