/*
 * Holds one episode's details as an immutable value; being a data class, it gets value-based
 * equality and copy().
 */
package top.comunicazione.player.core

data class Episodio(
    val id: String, val titolo: String, val stagione: String, val numero: Int,
    val extension: String?, val durataSec: Long?, val trama: String?,
    val immagine: String?, val voto: String?
)
