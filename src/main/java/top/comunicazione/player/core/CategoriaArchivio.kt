package top.comunicazione.player.core

/** Riga dell'elenco categorie (id, nome, conteggio). */
data class CategoriaArchivio(val id: String, val nome: String, val conteggio: Int)
