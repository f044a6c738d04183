package top.comunicazione.player.android

import top.comunicazione.player.core.Catalogo

/** Rivalida i canali live della categoria [id] ("tutti" se manca); null se la sezione live non esiste. */
internal class LiveCanaliRivalida(private val applicazione: Applicazione, private val id: String?) {
    suspend operator fun invoke() : Any? {
        val catalogo = applicazione.catalogo
        // With no live section, null is returned before any key is built. A null id falls back to
        // "tutti".
        val sezione = Catalogo.SEZIONI["live"] ?: return null
        val id = id ?: "tutti"
        return catalogo.rivalidaChiave(catalogo.chiaveTitoli("live", id), { catalogo.chiama(sezione.titoli, id) })
    }
}
