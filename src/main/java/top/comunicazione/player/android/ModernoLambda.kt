/*
 * Composable callable whose behaviour is chosen by classId, with its untyped fields cast to
 * different types in each branch. Branch 0 draws the modern home under a top bar, sends bar-item
 * selections to a remembered ModernoRiferimento and renders content through
 * ModernoContenutoLambda. Any other classId treats argomento as a carousel index and draws the
 * hero for that tile.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import top.comunicazione.player.core.CaroselloStato
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Vetrine

internal class ModernoLambda(
    private val classId: Int,
    private val app: Any?,
    private val vociBarra: Any?,
    private val contenuto: Any?,
    private val stato: Any?,
) {
    @Composable
    operator fun invoke(argomento: Any?) {
        when (classId) {
            0 -> {
                val app = app as top.comunicazione.player.android.Applicazione
                // Keyed on app, so a new ModernoRiferimento is built only when a different
                // Applicazione instance arrives.
                val riferimento =
                    androidx.compose.runtime.remember(app) {
                        ModernoRiferimento(app)
                    }
                // The content slot passes the bar's modifier mb straight to
                // ModernoContenutoLambda.
                @Suppress("UNCHECKED_CAST")
                ConBarraAlta(
                    app,
                    vociBarra as List<BarraAlta.Voce>,
                    { voce -> riferimento(voce) },
                ) { mb ->
                    @Suppress("UNCHECKED_CAST")
                    ModernoContenutoLambda(
                        contenuto.composabile<@Composable (Modifier) -> Unit>(),
                        stato as HomeStato,
                        app,
                    )(mb)
                }
            }
            else -> {
                // argomento must be a Number; for example, 2.0 becomes index 2.
                val indice = (argomento as Number).toInt()
                // getOrNull makes an out-of-range index, such as 5 on a three-tile list, draw
                // nothing instead of throwing.
                @Suppress("UNCHECKED_CAST")
                val tessera = (app as List<CaroselloStato.Tessera>).getOrNull(indice)
                if (tessera != null) {
                    // The test tag includes the title id, so each tile's hero can be found
                    // separately.
                    Box(
                        androidx.compose.ui.Modifier
                            .fillMaxSize()
                            .testTag("hero-carosello-${tessera.titolo.id}"),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // In this branch vociBarra is an optional SchedeModerno; without it,
                        // scheda stays null.
                        val schede = vociBarra as SchedeModerno?
                        val scheda =
                            if (schede != null) {
                                // Lettura di versione: lega la ricomposizione agli aggiornamenti della cache.
                                @Suppress("UNUSED_VARIABLE")
                                val versione = schede.versione
                                schede.inMemoria(tessera.titolo)
                            } else {
                                null
                            }
                        // contenuto is called here as a function that returns the InfoTitolo for
                        // the tile's title.
                        @Suppress("UNCHECKED_CAST")
                        val info = (contenuto as (Titolo) -> top.comunicazione.player.android.Applicazione.InfoTitolo).invoke(tessera.titolo)
                        // Labels are optional; when a pair is found, its second element is turned
                        // into a string, and a null second element stays null.
                        val etichette = stato as Vetrine.Etichette?
                        HeroModerno(
                            tessera.titolo,
                            scheda,
                            info,
                            etichette?.di(tessera.titolo.id, tessera.titolo.serie)?.let { it.first to it.second?.toString() },
                        )
                    }
                }
            }
        }
    }
}
