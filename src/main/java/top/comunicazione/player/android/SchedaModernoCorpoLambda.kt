/*
 * Draws the body of the modern title sheet inside a BoxWithConstraints. It lays out a left column
 * with rank label, logo or name, data line and directors, and a right column with plot and cast.
 * Below them sit a row of action pills and, under that, either the episodes panel or the
 * related-titles panel. One progress value, salitaStato, drives the motion: the columns fade out,
 * the pill row climbs from its resting height to the top, and the panels fade in and slide up.
 * Pill clicks and panel actions write to the shared SchedaModernoStato and then increment
 * eseguiDelegate. All mutable state comes in through the constructor.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.lelegiptv.leleg_iptv.R
import kotlinx.coroutines.CoroutineScope
import top.comunicazione.player.core.Correlati
import top.comunicazione.player.core.Episodio
import top.comunicazione.player.core.PillolaSerie
import top.comunicazione.player.core.SceltaQualita
import top.comunicazione.player.core.SchedaModernoStato
import top.comunicazione.player.core.SchedaServer
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Versione
import top.comunicazione.player.core.Vod

// Contenuto del BoxWithConstraints del corpo della scheda moderna.
internal class SchedaModernoCorpoLambda(
    private val salitaStato: State<Float>,
    private val chiaviStagioni: List<String>,
    private val scelti: List<Correlati.Correlato>,
    private val app: Applicazione,
    private val t: Titolo,
    private val serie: Boolean,
    private val touch: Boolean,
    private val schedaDelegate: MutableState<SchedaServer?>,
    private val infoDelegate: MutableState<Applicazione.InfoTitolo?>,
    private val datiTagliatiDelegate: MutableState<Boolean>,
    private val trama: String?,
    private val castRiga: String?,
    private val pillole: java.util.ArrayList<SchedaModernoStato.Pillola>,
    private val stato: SchedaModernoStato,
    private val pannello: SchedaModernoStato.Pannello,
    private val pillolaSerie: PillolaSerie.Pillola?,
    private val ripresaFilm: Long?,
    private val nomiVersioni: java.util.ArrayList<String>,
    private val versioneInUso: Int,
    private val eseguiDelegate: MutableState<Int>,
    private val qualeStato: State<SchedaModernoStato.Pannello?>,
    private val pannelloVisibileDelegate: State<Boolean>,
    private val piene: Boolean,
    private val conEpisodi: Boolean,
    private val stagioni: Map<String, List<Episodio>>,
    private val conScarica: Boolean,
    private val sopra: SchedaSopra?,
    private val scelte: List<SceltaQualita.Scelta>,
    private val scope: CoroutineScope,
    private val azioneQualitaDelegate: MutableState<((Versione?) -> Unit)?>,
    private val nomeGenere: (String) -> String?,
    private val primaRigaCorrelatiPxDelegate: MutableState<Float>,
) {

    // As an operator extension on BoxWithConstraintsScope, it can only be called with that scope
    // as receiver, which gives maxHeight and maxWidth for every position below.
    @Composable
    operator fun BoxWithConstraintsScope.invoke() {
        val sh = maxHeight
        val sw = maxWidth
        val hTop = 110.tv
        // The usable width between the 137 start margin and the 96 end margin. The left column
        // takes 50% of it and the right 46%, so with larg of 1000 units about 40 units stay free
        // between them.
        val larg = sw - 137.tv - 96.tv
        // Alpha is 1 - salita, so the info columns are fully visible at 0 and gone at 1. Reading
        // the state inside graphicsLayer redraws the layer without recomposing the columns.
        Box(Modifier.fillMaxSize().graphicsLayer { alpha = 1f - salitaStato.value }, contentAlignment = Alignment.TopStart) {
            // Colonna SINISTRA: etichetta di classifica, logo o titolo, dati e regia. Larga metà,
            // agganciata in basso sopra la riga delle pillole.
            Column(
                Modifier.align(Alignment.BottomStart).padding(start = 137.tv, bottom = 24.tv + hTop).width(larg * 0.5f),
                verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,
            ) {
                // The label is drawn only when classifiche, etichette and the lookup for this id
                // and kind are all non-null. The result is destructured into type and text.
                val mRank = app.vetrine.classifiche?.etichette?.di(t.id, t.serie)
                mRank?.let { (tipo, testo) -> EtichettaScheda(tipo, testo?.toString()) }
                // A logo URL in the loaded sheet wins over the plain title text.
                if (schedaDelegate.value?.logo != null) {
                    // Logo del titolo, contenuto nel suo riquadro.
                    Box(Modifier.height(140.tv).width(520.tv).testTag("scheda-logo"),
                        contentAlignment = Alignment.TopStart) {
                        Immagine(
                            url = schedaDelegate.value?.logo, contentDescription = t.nome,
                            placeholder = R.drawable.noimagefound, mantieniProporzioni = true,
                        )
                    }
                } else {
                    // Senza logo: il nome a 56sp, fino a due righe.
                    T(t.nome, sp = 56, peso = 800, modifier = Modifier.testTag("scheda-titolo"),
                        massimoRighe = 2, overflow = TextOverflow.Ellipsis)
                }
                // Conteggio stagioni: quelle della scheda se ci sono, altrimenti le chiavi delle
                // stagioni presenti.
                val nStagioni = if (serie) (schedaDelegate.value
                    ?.let { if (it.stagioni.isNotEmpty()) it.stagioni.size else chiaviStagioni.size }
                    ?: chiaviStagioni.size) else 0
                // Film: durata della scheda (se manca, quella delle info del catalogo).
                val durata = if (serie) null else (schedaDelegate.value?.durataMin?.takeIf { it > 0 }
                    ?.let { Vod.durata(it.toString()) }
                    ?: Vod.durata(infoDelegate.value?.durata))
                // The season count shown later uses the sheet's own seasons when non-empty and
                // otherwise the season keys. The genre uses the sheet's genre names only when
                // conTmdb is set and the joined text isn't blank. An empty name list joins to "",
                // which is blank, so the catalogue genre is used instead.
                val genere = schedaDelegate.value?.takeIf { it.conTmdb }?.nomiGeneri
                    ?.joinToString(", ")?.takeIf { it.isNotBlank() }
                    ?: infoDelegate.value?.genere
                // Three seasons give "3 stagioni" and one gives "1 stagione". Zero, which every
                // film gets, gives null.
                val stagioniTesto = if (nStagioni > 1) "{n} stagioni".replace("{n}", nStagioni.toString())
                    else if (nStagioni == 1) "1 stagione" else null
                // For year and, below, rating, the sheet's value comes first and the catalogue
                // info is the fallback.
                val anno = schedaDelegate.value?.anno ?: infoDelegate.value?.anno
                val qualita = Vod.qualita(t)
                val voto = schedaDelegate.value?.voto
                    ?: Vod.voto(infoDelegate.value?.voto)
                // The kind label is always passed. Any of the other parts may be null, and
                // Vod.riga alone decides how they are joined.
                val riga = Vod.riga(if (serie) "Serie" else "Film", genere, stagioniTesto, durata, anno, qualita, voto)
                val infoColore = Color(0xFFDDDDDD)
                // Touch layouts allow two lines, others one. alTaglio stores whether the text was
                // cut into datiTagliatiDelegate, and that value picks the test tag on the next
                // composition.
                T(
                    riga, sp = 22, colore = infoColore, peso = 600, massimoRighe = if (touch) 2 else 1,
                    modifier = Modifier.padding(top = 8.tv).testTag(if (datiTagliatiDelegate.value) "scheda-dati-tagliata" else "scheda-dati"),
                    overflow = TextOverflow.Ellipsis,
                    alTaglio = { datiTagliatiDelegate.value = it },
                )
                // Regia: i nomi arrivati con la scheda, su una riga.
                schedaDelegate.value?.regia?.takeIf { it.isNotEmpty() }?.let { registi ->
                    T("Regia: " + registi.joinToString(", ") { it.nome }, sp = 20, colore = Color(0xFFB3B3B3),
                        modifier = Modifier.padding(top = 4.tv), massimoRighe = 1, overflow = TextOverflow.Ellipsis)
                }
            }
            // Colonna DESTRA: la trama (fino a sei righe) e sotto il cast.
            Column(
                Modifier.align(Alignment.BottomEnd).padding(end = 96.tv, bottom = 24.tv + hTop).width(larg * 0.46f).padding(6.tv),
                verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,
            ) {
                // The plot is composed only when non-null and is capped at six lines.
                trama?.let { T(it, sp = 28, colore = Color(0xFFEEEEEE), modifier = Modifier.testTag("scheda-trama"), massimoRighe = 6, overflow = TextOverflow.Ellipsis) }
                // The Cast label and the names share a row, with the names wrapping up to three
                // lines beside it.
                castRiga?.let {
                    Row(Modifier.padding(top = 14.tv), verticalAlignment = Alignment.Top) {
                        T("Cast", sp = 20, colore = Color(0xFF9A9A9A), peso = 700)
                        T(it, sp = 20, colore = Color(0xFFEEEEEE), modifier = Modifier.padding(start = 10.tv).testTag("scheda-cast"), massimoRighe = 3, overflow = TextOverflow.Ellipsis)
                    }
                }
            }
        }
        // Quota della riga delle pillole a riposo e quella raggiunta a salita completa.
        val pillRigaY = (sh - hTop - 30.tv)
        // The offset interpolates y = rest + (top - rest) * salita. With sh of 1080 units, rest is
        // 1080 - 110 - 30 = 940, so at salita 0.5 the row sits at 940 + (40 - 940) * 0.5 = 490.
        // The offset lambda reads the state at layout time, which avoids recomposition.
        val pillRigaSu = 40.tv
        Row(
            // Con la salita le pillole passano dalla quota di riposo a quella alta.
            Modifier.offset { IntOffset(0, (pillRigaY + (pillRigaSu - pillRigaY) * salitaStato.value).roundToPx()) }
                .padding(start = 137.tv).height(hTop).testTag("scheda-pillole"),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(14.tv),
        ) {
            // Focus is drawn only off touch, while the focus zone is PILLOLE and stato.pillola
            // equals this index. Only CORRELATI and EPISODI can be pressed, when their own panel
            // is the open one.
            pillole.forEachIndexed { indice, v ->
                val fuoco = !touch && stato.zona == SchedaModernoStato.Zona.PILLOLE && stato.pillola == indice
                // Pillola PREMUTA: il pannello aperto è proprio il suo.
                val premuta = (v == SchedaModernoStato.Pillola.CORRELATI && pannello == SchedaModernoStato.Pannello.CORRELATI) ||
                    (v == SchedaModernoStato.Pillola.EPISODI && pannello == SchedaModernoStato.Pannello.EPISODI)
                // Preferiti acceso: lo stato vero del contenuto.
                val preferito = v == SchedaModernoStato.Pillola.PREFERITI && app.ePreferitoVod(t)
                // For a series, GUARDA needs pillolaSerie to be non-null, or the !! throws. A film
                // says "Riprendi" when there is a resume position and "Guarda ora" otherwise.
                val txt = when (v) {
                    SchedaModernoStato.Pillola.GUARDA -> if (serie) Vod.testo(pillolaSerie!!) else if (ripresaFilm != null) "Riprendi" else "Guarda ora"
                    SchedaModernoStato.Pillola.PREFERITI -> "Preferiti"
                    // An index outside nomiVersioni leaves only the "Versione: " prefix.
                    SchedaModernoStato.Pillola.VERSIONE -> "Versione: " + (nomiVersioni.getOrNull(versioneInUso) ?: "")
                    SchedaModernoStato.Pillola.EPISODI -> "Episodi"
                    SchedaModernoStato.Pillola.TRAILER -> "Trailer"
                    SchedaModernoStato.Pillola.CORRELATI -> "Potrebbe piacerti anche"
                    // Un film: testo e icona della sua voce.
                    SchedaModernoStato.Pillola.SCARICA -> voce(app, idFilm(t)).let { testo(it) }
                }
                // Each pill gets a single-character glyph code for Icona. An empty string means no
                // icon.
                val ico = when (v) {
                    SchedaModernoStato.Pillola.GUARDA -> "\uF04B"
                    SchedaModernoStato.Pillola.PREFERITI -> "\uF004"
                    SchedaModernoStato.Pillola.EPISODI, SchedaModernoStato.Pillola.VERSIONE -> "\uF03A"
                    SchedaModernoStato.Pillola.TRAILER -> "\uF03D"
                    // Potrebbe piacerti anche: senza icona.
                    SchedaModernoStato.Pillola.CORRELATI -> ""
                    // The download entry is looked up again here, in addition to the lookup for
                    // the text.
                    SchedaModernoStato.Pillola.SCARICA -> voce(app, idFilm(t)).let { glifo(it) }
                }
                // Tag per i test, diverso a fuoco.
                val etichetta = v.name.lowercase()
                // The test tag changes with focus. The focused pill gets a solid white background
                // and the others a translucent white one.
                var pill = Modifier.testTag(if (fuoco) "scheda-fuoco-pillola-$etichetta" else "scheda-pillola-$etichetta").clip(forma(40)).background(if (fuoco) Color.White else Color(0x59FFFFFF))
                // La pillola premuta, quando non è a fuoco, ha l'anello.
                if (premuta && !fuoco) pill = pill.anello(true, 40)
                // Each pill remembers its own interaction source and shows no ripple. A click
                // moves stato.pillola to this pill and bumps the counter. Only the change of the
                // counter carries meaning, not its value.
                Row(pill.clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {
                    stato.pillola = indice
                    eseguiDelegate.value += 1
                }.padding(horizontal = 26.tv, vertical = 14.tv), verticalAlignment = Alignment.CenterVertically) {
                    // Only CORRELATI has an empty glyph, so it is the one pill drawn with text
                    // alone.
                    if (ico.isNotEmpty()) {
                    // Bianco nel grigio, NERO a fuoco (come il testo); rosso per Preferiti acceso.
                    val icoColore = if (fuoco) Color.Black else if (preferito) Color(0xFFE50914) else Color.White
                    Icona(ico, sp = 20, colore = icoColore, modifier = Modifier.padding(end = 12.tv))
                    }
                    // Marca invisibile per i test: Preferiti acceso.
                    if (preferito) {
                        // The zero-size box takes no space and exists only to carry the test tag.
                        Box(Modifier.size(0.dp).testTag("scheda-preferito-acceso"))
                    }
                    // The text colour follows the same focus rule as the icon, black on white and
                    // white otherwise.
                    T(txt, sp = 22, colore = if (fuoco) Color.Black else Color.White, peso = 700, massimoRighe = 1)
                }
            }
        }
        // Keying remember on the booleans rebuilds each derived state when they change. Reading
        // qualeStato inside derivedStateOf recomposes only when the resulting boolean flips.
        val conStagioni = chiaviStagioni.isNotEmpty()
        val mostraEpisodi = remember(conStagioni) {
            derivedStateOf { conStagioni && qualeStato.value == SchedaModernoStato.Pannello.EPISODI }
        }
        val conScelti = scelti.isNotEmpty()
        val senzaChiavi = chiaviStagioni.isEmpty()
        // With no season keys, related titles show whenever there are any, whatever the panel.
        // With keys, they show only when CORRELATI is chosen. So with keys present the two panels
        // need different qualeStato values.
        val mostraCorrelati = remember(conScelti, senzaChiavi) {
            derivedStateOf { conScelti && (senzaChiavi || qualeStato.value == SchedaModernoStato.Pannello.CORRELATI) }
        }
        // Il pannello inizia sotto la riga delle pillole già salita.
        val sottoPillole = pillRigaSu + hTop
        // The panel height in pixels, measured from 20 units below the raised pill row to the
        // bottom, is the distance the panels slide up.
        val altezzaPx = with(LocalDensity.current) { (sh - (20.tv + sottoPillole)).toPx() }
        // When the panel isn't visible, neither panel is composed at all.
        val pannelloVisibile = pannelloVisibileDelegate.value
        if (pannelloVisibile) {
            // The panel top is 20 + 40 + 110 = 170 units, just under the pill row at full climb.
            // Its alpha follows salita, the reverse of the info columns.
            val primoY = 20.tv + sottoPillole
            Box(
                Modifier.fillMaxSize().padding(start = 137.tv, top = primoY, end = 96.tv)
                    .graphicsLayer { alpha = salitaStato.value },
                contentAlignment = Alignment.TopStart,
            ) {
                val largPannello = sw - 137.tv - 96.tv
                // The full panel width in pixels is the sideways distance that hides one panel
                // while the other is chosen.
                val larghezzaPx = with(LocalDensity.current) { largPannello.toPx() }
                if (mostraEpisodi.value) {
                    Box(
                        Modifier.fillMaxSize().testTag("scheda-pannello-episodi").graphicsLayer {
                            // When piene is set the panel stays in place. Otherwise it starts a
                            // full panel height lower at salita 0 and reaches 0 at 1, so at 0.25
                            // it is three quarters of the height down.
                            translationY = if (piene) 0f else altezzaPx * (1f - salitaStato.value)
                            // Episodes move off to the left by one panel width when EPISODI isn't
                            // the chosen panel.
                            translationX = if (qualeStato.value == SchedaModernoStato.Pannello.EPISODI) 0f else -larghezzaPx
                        },
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // The season callback writes stato.stagione. The action callback ignores
                        // both arguments, returns focus to the pills and bumps the counter.
                        // Without conScarica the download callback does nothing.
                        PannelloEpisodi(
                            app, t, stato, chiaviStagioni, stagioni, touch,
                            { stato.stagione = it },
                            { _, _ ->
                                stato.zona = SchedaModernoStato.Zona.PILLOLE
                                eseguiDelegate.value += 1
                            },
                            if (conScarica) {
                                { episodio -> schedaModernoCorpoScaricaEpisodio(app, sopra, t, stagioni, scope, scelte, stato, azioneQualitaDelegate, episodio) }
                            } else { _ -> },
                        )
                    }
                }
                if (mostraCorrelati.value) {
                    Box(
                        Modifier.fillMaxSize().testTag("scheda-pannello-correlati").graphicsLayer {
                            // The vertical slide follows the same rule as the episodes panel.
                            translationY = if (piene) 0f else altezzaPx * (1f - salitaStato.value)
                            // Related titles sit in place when there are no episodes, no season
                            // keys or CORRELATI is chosen. Otherwise they move one panel width to
                            // the right, opposite to the episodes.
                            translationX = if (!conEpisodi || senzaChiavi || qualeStato.value == SchedaModernoStato.Pannello.CORRELATI) 0f else larghezzaPx
                        },
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // The position callback stores the root y of the first related row in
                        // primaRigaCorrelatiPxDelegate. The action callback returns focus to the
                        // pills and bumps the counter, like the episodes panel.
                        CorrelatiTv(
                            scelti, stato, nomeGenere,
                            { primaRigaCorrelatiPxDelegate.value = it.positionInRoot().y },
                            { _ ->
                                stato.zona = SchedaModernoStato.Zona.PILLOLE
                                eseguiDelegate.value += 1
                            },
                        )
                    }
                }
            }
        }
    }
}
