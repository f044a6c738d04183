package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListState

import top.comunicazione.player.core.ArchivioStato
import top.comunicazione.player.core.GruppoGiorno
import top.comunicazione.player.core.Registrazione

/** Senza touch, quando il fuoco è nelle registrazioni la lista scorre fino alla registrazione a fuoco. */
internal suspend fun colonnaRegistrazioniScroll(
    touch: Boolean,
    stato: ArchivioStato,
    aFuoco: Registrazione?,
    righe: List<Pair<GruppoGiorno?, Registrazione?>>,
    ls: LazyListState
) {
    // With touch, or with the focus outside the recordings column, the scroll position is left
    // alone.
    if (touch) return
    if (stato.zona != ArchivioStato.Zona.REGISTRAZIONI) return
    aFuoco?.let { registrazione ->
        val i = righe.indexOfFirst {
            // Day header rows have a null second and never match. An unlisted recording causes no
            // scroll.
            it.second?.id == registrazione.id
        }
        if (i >= 0) ls.animateScrollToItem(i)
    }
}
