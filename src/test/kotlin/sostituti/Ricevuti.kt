package sostituti

/** Per i test: quel che i dispositivi hanno mandato al backend sotto [via] (diagnostica, crash, events...). */
object Ricevuti {
    fun di(via: String): List<String> = synchronized(Backend::class.java) { ArrayList(Backend.ricevuti) }
        .mapNotNull { (it as Map<*, *>)[via]?.toString() }
}
