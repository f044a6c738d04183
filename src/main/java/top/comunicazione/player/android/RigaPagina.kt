package top.comunicazione.player.android

/** Riga della lista della pagina: id, titolo e numero `n`. */
internal data class RigaPagina(val id: String, val titolo: String, val n: Int)
