package top.comunicazione.player.core

// Applica alla voce il totale di una ripresa; da capo azzera anche lo scaricato.
internal class GestoreScaricatiLambda23(
    private val download: DownloadUtils,
    private val kind: Int,
) : (Scaricato) -> Scaricato {
    /**
     * The cast must match kind: kind 0 expects Accoda, any other expects DaCapo, or
     * ClassCastException. Both clear posizione, tentativi and riprendiAlle.
     */
    override fun invoke(scaricato: Scaricato): Scaricato =
        when (kind) {
            0 -> scaricato.copy(
                totale = (download as Scaricati.Ripresa.Accoda).totale,
                posizione = 0,
                tentativi = 0,
                riprendiAlle = 0L,
            )
            else -> scaricato.copy(
                totale = (download as Scaricati.Ripresa.DaCapo).totale,
                scaricati = 0L,
                posizione = 0,
                tentativi = 0,
                riprendiAlle = 0L,
            )
        }
}
