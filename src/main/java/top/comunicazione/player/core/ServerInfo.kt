package top.comunicazione.player.core

/** Il server dei flussi dell'account (server_info di player_api.php). */
data class ServerInfo(val protocollo: String, val host: String, val porta: String)
