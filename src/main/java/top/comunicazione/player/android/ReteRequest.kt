package top.comunicazione.player.android

/** Chiamata json instradata da cacheRighe.rete. Suspend: usa rete(). */
suspend fun Applicazione.reteRequestJson(path: String, metodo: String, corpo: String?): Any =
    cacheRighe.rete(path, metodo, corpo) { p, m, b -> reteCallbackJson(p, m, b) }

/** Chiamata senza Content-Type instradata da cacheRighe.rete. Suspend: usa rete(). */
suspend fun Applicazione.reteRequestPlain(path: String, metodo: String, corpo: String?): Any =
    cacheRighe.rete(path, metodo, corpo) { p, m, b -> reteCallbackPlain(p, m, b) }
