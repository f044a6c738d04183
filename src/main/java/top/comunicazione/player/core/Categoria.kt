package top.comunicazione.player.core

/** Una categoria del catalogo: id e nome. */
data class Categoria(val id: String, val nome: String)
