/*
 * Renders one episode row of the detail's episode list, looked up by index. It reads the resume
 * record for this title and episode from the application and turns it into a progress fraction. It
 * also converts the episode length from seconds to whole minutes through Vod.durata. Both values
 * go to EpisodioBoxContent together with the optional download callback. Clicking anywhere in the
 * column calls suEpisodio with this episode.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow

import top.comunicazione.player.core.Episodio
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Vod

// Riga di un episodio nella lista della scheda: avanzamento della ripresa, durata in minuti e trama.
class EpisodioRiga(
    val items: List<Episodio>,
    val app: Applicazione,
    val titolo: Titolo,
    val suEpisodio: (Episodio) -> Unit,
    val suScarica: ((Episodio) -> Unit)?,
) {
    @Composable
    fun invoke(scope_riga: LazyItemScope, index: Int) {
        val episodio = items[index]
        val ripresa = app.ripresaDi(titolo, episodio.id)
        // The fraction is resumeTime over duration, clamped to 0..1. For example, 900 of 3600
        // gives 0.25. With no record, or with a duration of zero or less, the fraction is null.
        val frazioneEpisodio = ripresa?.let { if (it.duration > 0) (it.resumeTime.toFloat() / it.duration).coerceIn(0f, 1f) else null }
        // Integer division drops leftover seconds, so 3599 gives "59". Null or non-positive
        // durataSec gives null.
        val durataMinuti = episodio.durataSec?.takeIf { it > 0 }?.let { Vod.durata((it / 60).toString()) }
        Column(Modifier.fillMaxWidth().testTag("scheda-episodio").semantics(properties = remember(episodio) { ListaEpisodiSemantica(episodio, 0) }).clickable(remember { MutableInteractionSource() }, null) { suEpisodio(episodio) }) {
            BoxWithConstraints(Modifier.fillMaxWidth()) { EpisodioBoxContent(episodio, titolo, frazioneEpisodio, suScarica, app, durataMinuti) }
            episodio.trama?.let { T(it, 17, Color(0xFFDDDDDD), modifier = Modifier.padding(top = 8.tv), maxLines = 5, overflow = TextOverflow.Ellipsis) }
        }
    }
}
