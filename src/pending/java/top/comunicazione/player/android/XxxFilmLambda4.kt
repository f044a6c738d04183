package top.comunicazione.player.android

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater
import top.comunicazione.player.core.XxxStato

internal class XxxFilmLambda4(
    private val applicazione: Applicazione,
    private val stato: XxxStato,
    private val statoFilm: XxxFilmStato,
    private val percorsiRecenti: List<String>,
    private val percorsiPreferiti: List<String>,
    private val trovato: Boolean,
    private val trovatoLive: Boolean,
    private val onRiprodurre: (content.PreparaOpzioni) -> Unit,
    private val onRegistra: (String, String) -> Unit,
    changed: Int,
    private val kind: Int,
) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // This replays XxxFilmPagina with the captured state. The mask given to updateChangedFlags
        // is a fixed constant, whatever changed held at construction.
        XxxFilmPagina(
            applicazione,
            stato,
            statoFilm,
            percorsiRecenti,
            percorsiPreferiti,
            trovato,
            trovatoLive,
            onRiprodurre,
            onRegistra,
            p1 as ComposerImpl,
            Updater.updateChangedFlags(385)
        )
        return Unit
    }
}
