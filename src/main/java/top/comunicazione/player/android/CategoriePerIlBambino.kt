/*
 * Collects the categories for live, movies and series into one map.
 */
package top.comunicazione.player.android

import top.comunicazione.player.core.Categoria

suspend fun Applicazione.categoriePerIlBambino(): Map<String, List<Categoria>> {
    val live = categorieDi("live")
    val film = categorieDi("movies")
    val serie = categorieDi("series")
    // Map keys are the same strings passed to categorieDi.
    return mapOf("live" to live, "movies" to film, "series" to serie)
}
