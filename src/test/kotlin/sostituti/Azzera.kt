package sostituti

/**
 * Per i test: i sostituti dimenticano quel che i test precedenti hanno sincronizzato (profili,
 * stile, scelte della ricerca) e le connessioni dei loro flussi, così ogni test parte dal solo
 * insieme di dati di stubs/dati.
 */
object Azzera {
    fun sincronia() = synchronized(Backend::class.java) {
        Backend.sincronia.clear()
        Backend.scelte.clear()
        synchronized(Pannello::class.java) { Pannello.connessioni.clear() }
    }
}
