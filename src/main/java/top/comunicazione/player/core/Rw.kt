package top.comunicazione.player.core

/** `Rw` è il nome che i chiamanti danno a [DownloadUtils]. */
typealias Rw = DownloadUtils

/**
 * Le registrazioni raggruppate per giorno (fuso del dispositivo), nell'ordine in cui arrivano;
 * oggi e ieri riconosciuti rispetto ad [adesso] (secondi).
 */
fun DownloadUtils.raggruppaPerGiorno(registrazioni: List<Registrazione>, adesso: Long): List<GruppoGiorno> {
    val oggi = chiaveGiorno(adesso)
    val ieri = chiaveGiorno(adesso - 86_400)
    return registrazioni.groupBy { chiaveGiorno(it.startTs) }.map { (giorno, voci) ->
        GruppoGiorno(if (giorno == oggi) "oggi" else if (giorno == ieri) "ieri" else "data", giorno, voci.first().startTs, voci)
    }
}
