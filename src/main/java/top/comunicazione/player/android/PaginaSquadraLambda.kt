/*
 * Draws one of three pieces of Compose content from a single stored target, with the integer
 * branch deciding both what is drawn and which type the target is cast to. Branch 0 shows a team's
 * circular logo or its initial, while the other branches read an OpzioneImp and show either its
 * label or its value as text. Callers must pair each classId with a target of the matching type.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.testTag

import com.lelegiptv.leleg_iptv.R

import top.comunicazione.player.core.Squadre.Squadra

// Composable content shared by three call sites; classId picks which one is drawn.
internal class PaginaSquadraLambda(
    private val target: Any?,
    private val classId: Int,
) {

    @Composable
    operator fun invoke() {
        // Only 0 and 1 are matched exactly, so every other classId, negative ones included, falls
        // through to the value text branch.
        when (classId) {

            0 -> {
                // An unchecked cast: a target that is not a Squadra, or is null, throws at
                // composition time.
                val squadra = target as Squadra
                Box(
                    modifier = Modifier.fillMaxSize(),
                ) {
                    // Padding comes before size, so the 70-unit circle plus its 36-unit bottom
                    // inset is centred as a whole, lifting the circle 18 units above the centre;
                    // clip comes before background so the grey fill stays inside the circle.
                    Box(
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(bottom = 36.tv)
                            .size(70.tv)
                            .clip(CircleShape)
                            .background(Color(0xFF2A3140), RectangleShape)
                            .testTag("squadra-partita-logo"),
                        contentAlignment = Alignment.Center,
                    ) {
                        val immagine = squadra.cerchio
                        // A null cerchio falls back to the initial, and an empty nome gives empty
                        // text because take(1) of an empty string is empty.
                        if (immagine != null) {
                            Immagine(
                                url = squadra.cerchio,
                                descrizione = squadra.nome,
                                error = R.drawable.noimagefound,
                                notFill = true,
                            )
                        } else {
                            // No logo: show the team's initial instead
                            T(
                                testo = squadra.nome.take(1).uppercase(),
                                color = Color.White,
                                scala = 36,
                                peso = 800,
                            )
                        }
                    }

                }
            }

            1 -> {
                val opzione = target as OpzioneImp
                T(
                    peso = 600,
                    testo = opzione.testo,
                    max = 2,
                    min = 2,
                    color = GRIGIO_V,
                    scala = v(13),
                )
            }

            else -> {
                // A null valore is drawn as an empty string, so the text still takes its two-line
                // minimum height.
                val opzione = target as OpzioneImp
                T(
                    testo = opzione.valore ?: "",
                    min = 2,
                    max = 3,
                    color = Color.White,
                    scala = v(15),
                )
            }
        }
    }
}
