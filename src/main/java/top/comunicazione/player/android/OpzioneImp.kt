package top.comunicazione.player.android

/**
 * Opzione di una pagina di impostazioni. [siNo] e [suSiNo] servono alle
 * opzioni sì/no (etichette [testoSi]/[testoNo]); [valore] è il valore da
 * mostrare (null ⇒ non mostrato).
 */
class OpzioneImp(
    val testo: String,
    val descrizione: String? = null,
    id: String?,
    val siNo: Boolean? = null,
    val suSiNo: ((Boolean) -> Unit)? = null,
    valore: String? = null,
    onInvio: () -> Unit = {},
    val pagina: String? = null,
    val soloLettura: Boolean = false,
    val testoSi: String = "Sì",
    val testoNo: String = "No",
    nota: String? = valore,
    val azione: () -> Unit = onInvio,
) {
    /** Il tag della riga: [id] è lo stesso valore col nome che usano le registrazioni. */
    val tag: String? = id
    /** Il valore da mostrare; [nota] è lo stesso valore sotto l'altro nome che usano le impostazioni. */
    val valore: String? = nota
}
