/*
 * A function object that applies a resume outcome's total to an entry and resets its waiting and
 * retry fields.
 */
package top.comunicazione.player.core

// Applica alla voce il totale di una ripresa; da capo azzera anche lo scaricato.
internal class GestoreScaricatiLambda23(
    private val download: DownloadUtils,
    private val kind: Int,
) : (Scaricato) -> Scaricato {
    /**
     * The cast follows kind: 0 expects Accoda, and any other kind expects DaCapo, which also
     * zeroes scaricati; a mismatched outcome throws ClassCastException.
     */
    override fun invoke(scaricato: Scaricato): Scaricato =
        when (kind) {
            0 -> scaricato.copy(
                dimensione = (download as Scaricati.Ripresa.Accoda).totale,
                attese = 0,
                tentativi = 0,
                occupataDa = 0L,
            )
            else -> scaricato.copy(
                dimensione = (download as Scaricati.Ripresa.DaCapo).totale,
                scaricati = 0L,
                attese = 0,
                tentativi = 0,
                occupataDa = 0L,
            )
        }
}
