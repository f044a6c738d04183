package top.comunicazione.player.android

/**
 * Keys reuse the strings passed to categorieDi; the three lookups run one after another.
 */
suspend fun Applicazione.categoriePerIlBambino(): Map<String, List<Map<String, Any>>> {
    val live = categorieDi("live")
    val film = categorieDi("movies")
    val serie = categorieDi("series")
    return mapOf("live" to live, "movies" to film, "series" to serie)
}
