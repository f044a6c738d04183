package top.comunicazione.player.core

/** Una posizione da riprendere. */
data class Ripresa(val itemId: String, val episodeId: String?, val resumeTime: Long, val duration: Long, val serie: Boolean)
