package top.comunicazione.player.core

/**
 * Contenitori di supporto alla diagnostica dei DNS:
 *
 * - [ProvaDns]: l'esito della prova di un DNS (esito, codice HTTP, tempo, rete).
 * - [Classifica]: una categoria con il suo motivo.
 * - [Posto]: lo stato di un DNS: sconosciuto, oppure al limite indicato.
 */
object AccessoDns {
    data class ProvaDns(val dns: String, val esito: String, val http: Int?, val ms: Long, val rete: String?)
    data class Classifica(val categoria: String, val motivo: String)

    sealed class Posto {
        /**
         * A single shared instance with no data, so compare it with `is` or `==`.
         */
        object Ignoto : Posto()
        /** C'è posto per un altro dispositivo. */
        object Libero : Posto()
        data class Pieno(val limite: Int) : Posto()
    }
}
