package top.comunicazione.player.core

/**
 * Le voci di uno stesso giorno, con il loro tipo e il timestamp del giorno.
 */
data class GruppoGiorno(val tipo: String, val giorno: String, val ts: Long, val voci: List<Registrazione>)
