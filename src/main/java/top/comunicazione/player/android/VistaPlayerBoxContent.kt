/*
 * Draws the full player screen inside a BoxWithConstraints: the video, a loading spinner, a
 * message box, an aspect-ratio label, the privacy indicator in either its modern or traditional
 * style, the OSD, and the audio and subtitle track dropdowns. Every input arrives through the
 * constructor as a plain value, except bloccoPx, a MutableState handed on to PlayStop. User
 * actions leave through the toccaPrivacy and suPulsante callbacks and through calls on
 * riproduttore. Children are emitted in a fixed order, so later ones, such as the dropdowns, draw
 * above earlier ones, such as the video.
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
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import kotlin.math.max

import top.comunicazione.player.Tema
import top.comunicazione.player.core.BloccoOsd
import top.comunicazione.player.core.Osd
import top.comunicazione.player.core.Rw
import top.comunicazione.player.core.Tracce

/**
 * Holds everything one composition of the player box reads. fuoco names the OSD button under
 * remote focus, and every focus highlight is also gated on !touch, so touch devices never show
 * one. bloccoPx is the only mutable input, and it is shared with PlayStop.
 */
internal class VistaPlayerBoxContent(
    private val scala: Float,
    private val riproduttore: Riproduttore,
    private val app: Applicazione,
    private val mpdInOnda: Boolean,
    private val osdVisibile: Boolean,
    private val touch: Boolean,
    private val conPrivacyProfilo: Boolean,
    private val fuoco: Osd.Pulsante,
    private val toccaPrivacy: () -> Unit,
    private val provaPrivacy: Boolean,
    private val osd: Osd,
    private val vod: Boolean,
    private val insetTv: Int,
    private val titolo: String,
    private val compatto: Boolean,
    private val insetSottoDp: Float,
    private val cuorePieno: Boolean,
    private val suPulsante: (Osd.Pulsante) -> Unit,
    private val bloccoPx: MutableState<Float>,
    private val nome: String,
    private val descrizione: String,
    private val dopo: List<String>,
) {

    /**
     * Declared as an extension on BoxWithConstraintsScope so it can read maxHeight and use align
     * on its children. altezzaScalaBase divides the dp height by scala: for example, 540 dp at
     * scala 0.5 gives 1080, the base units that the OSD budget below works in.
     */
    @Composable
    fun BoxWithConstraintsScope.Content() {
        // Altezza disponibile riportata alla scala base.
        val altezzaScalaBase = (maxHeight.value / scala).toInt()
        // Emitted first, so every later child is drawn on top of the video.
        VistaVideo(riproduttore, Modifier.fillMaxSize())
        val stato = riproduttore.stato
        // The spinner is shown for as long as stato.rotella is true, centred and sized in scaled
        // units.
        if (stato.rotella) {
            CircularProgressIndicator(
                color = Colori.oro,
                modifier = Modifier.align(Alignment.Center).size(130.tv),
            )
        }
        val messaggio = stato.messaggio
        if (messaggio != null) {
            Column(
                modifier = Modifier.align(Alignment.Center)
                    .background(Color(0x99000000), forma(12))
                    .padding(Tema.osd.pulsantePadding[1].tv),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                T(messaggio, 26)
                // The external-player button appears only when the video is unsupported and at
                // least one external player is available; tapping it hands playback to
                // riproduttore.apriConEsterno.
                if (stato.videoNonSupportato && top.comunicazione.player.android.app.playerEsterni().isNotEmpty()) {
                    PulsanteOsd(
                        icona = "\uf03d",
                        etichetta = "Apri con player esterno",
                        inFocus = !touch,
                        modifier = Modifier.padding(top = 16.tv).clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                        ) { riproduttore.apriConEsterno() },
                    )
                }
            }
        }
        // The aspect-ratio label sits 100 scaled units from the top, below the OSD top row, which
        // starts at 30.
        val proporzioni = stato.etichettaProporzioni
        if (proporzioni != null) {
            Box(
                modifier = Modifier.align(Alignment.TopStart).padding(top = 100.tv, start = 40.tv)
                    .background(Color(0x99000000), forma(12))
                    .padding(
                        horizontal = Tema.osd.pulsantePadding[1].tv,
                        vertical = Tema.osd.pulsantePadding[0].tv,
                    ),
            ) {
                T(proporzioni, 26, colore = Colori.oro, peso = 600)
            }
        }
        val privacyIeri = app.privacyScelta
        // The modern pill is used only in modern style and never while mpdInOnda is true. It
        // becomes active once a first-frame timestamp exists, and it takes focus only when the OSD
        // is visible, no touch is in use, a privacy profile exists and PRIVACY is the focused
        // button.
        if (top.comunicazione.player.android.app.stileModerno.acceso && !mpdInOnda) {
            val pillola = PillolaPrivacy.stato(top.comunicazione.player.android.app.privacy)
            val primoFoto = stato.primoFotogrammaMs != null
            Ordine.PillolaPrivacy(
                pillola = pillola,
                attiva = primoFoto,
                visibile = osdVisibile,
                modifier = Modifier.align(Alignment.TopEnd).padding(top = 30.tv, end = 40.tv),
                ricordaAzione = {},
                fuoco = !touch && osdVisibile && conPrivacyProfilo && fuoco == Osd.Pulsante.PRIVACY,
                // Senza profilo privacy la pillola non reagisce al tocco.
                onTap = if (conPrivacyProfilo) toccaPrivacy else null,
                destra = provaPrivacy,
                soglia = osd.privacyCommutata,
            )
        }
        // On touch devices in traditional style, Ordine.ricordaPrivacyVisibile decides whether the
        // privacy row stays on screen after the first frame or after the OSD is forced, keyed on
        // osd.privacyCommutata.
        val odPrivacy = touch && !top.comunicazione.player.android.app.stileModerno.acceso &&
            Ordine.ricordaPrivacyVisibile(
                visibile = stato.primoFotogrammaMs != null, forzata = osdVisibile,
                inPrimoPiano = provaPrivacy, chiave = osd.privacyCommutata)
        // This branch needs the OSD to be hidden, and the traditional row inside the OSD block
        // needs it to be shown, so the row is drawn in at most one place per composition.
        if (odPrivacy && !osdVisibile && !mpdInOnda) {
            RigaPrivacyTradizionale(
                top.comunicazione.player.android.app.privacy.inUso, touch, conPrivacyProfilo, fuoco, toccaPrivacy)
        }

        if (osdVisibile) {
            if (!top.comunicazione.player.android.app.stileModerno.acceso && !mpdInOnda)
                RigaPrivacyTradizionale(
                    top.comunicazione.player.android.app.privacy.inUso, touch, conPrivacyProfilo, fuoco, toccaPrivacy)
            // Riga alta dell'OSD
            Row(
                modifier = Modifier.align(Alignment.TopStart).padding(start = 40.tv, top = 30.tv),
                horizontalArrangement = Arrangement.spacedBy(20.tv),
                verticalAlignment = Alignment.Top,
            ) {
                // Buttons follow the order of osd.alto(); PREFERITO becomes a heart, and every
                // other button becomes an icon with a label.
                osd.alto().forEach { pulsante ->
                    // Il pulsante privacy non compare in questa riga.
                    if (pulsante == Osd.Pulsante.PRIVACY) return@forEach
                    when (pulsante) {
                        Osd.Pulsante.PREFERITO -> CuoreOsd(
                            pieno = cuorePieno,
                            inFocus = !touch && fuoco == pulsante,
                            modifier = Modifier.clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null,
                            ) { suPulsante(pulsante) },
                        )
                        else -> {
                            // Any button not listed here falls back to a default icon with an
                            // empty label.
                            val (icona, etichetta) = when (pulsante) {
                                Osd.Pulsante.INDIETRO -> Pair("\uF060", "Indietro")
                                Osd.Pulsante.PROPORZIONI -> Pair("\uF066", "Proporzioni")
                                Osd.Pulsante.SOTTOTITOLI -> Pair("\uF20A", "Sottotitoli")
                                Osd.Pulsante.AUDIO -> Pair("\uF028", "Audio")
                                else -> Pair("\uF04B", "")
                            }
                            PulsanteOsd(
                                icona = icona,
                                etichetta = etichetta,
                                inFocus = !touch && fuoco == pulsante,
                                modifier = Modifier
                                    .semantics {
                                        // Gives each button an accessibility description built
                                        // from its kind, the touch mode and the current focus.
                                        descrizioneLibera = descrizioneOsd(pulsante, touch, fuoco)
                                    }
                                    .clickable(
                                        interactionSource = remember { MutableInteractionSource() },
                                        indication = null,
                                    ) { suPulsante(pulsante) },
                            )
                        }
                    }
                }
            }
            // A centre row with more than one button makes PlayStop lay out with its panel.
            val conPannello = osd.centro().size > 1
            // Wrapped in a lambda and only invoked at the end of the OSD block, so PlayStop is
            // emitted after the bottom column and draws above it.
            val playStop: @Composable () -> Unit = {
                PlayStop(
                    riproduttore = riproduttore,
                    compatto = compatto,
                    treCerchi = conPannello, bloccoPxDelegate = bloccoPx,
                    osd = osd,
                    touch = touch,
                    fuoco = fuoco,
                    suPulsante = suPulsante,
                )
            }
            // The seek strip doubles in size without touch: for VOD its reserved height is 110
            // touch or 220 otherwise, and live content reserves 0.
            val fattoreStriscia = if (touch) 1f else 2f
            val altezzaStriscia = if (vod) (110 * fattoreStriscia).toInt() else 0
            val bassoPadding = Tema.osd.bassoPadding
            val veloSopra = bassoPadding[0]
            val staNome = titolo.isNotEmpty()
            // The height budget is the larger of 40% and 455/1080 of the base height, minus
            // insetTv; for example, a height of 1080 gives max(432, 455) = 455 before the inset.
            val budget = max((altezzaScalaBase * 0.4f).toInt(), (altezzaScalaBase * 455 / 1080f).toInt()) - insetTv
            // Il blocco basso deve stare nel budget d'altezza: prima si riduce la scala
            // del testo (fino a 0,7), poi il velo sopra (fino a 30).
            val misuraOsd = if (Rw.altezza(1f, altezzaStriscia, veloSopra, staNome) <= budget) {
                BloccoOsd.Misura(1f, veloSopra, Rw.altezza(1f, altezzaStriscia, veloSopra, staNome), false)
            } else {
                val altezzaMinima = Rw.altezza(0f, altezzaStriscia, veloSopra, staNome)
                // escursione is the height the text scale controls between scale 0 and 1. For
                // example, heights of 500 at scale 1 and 200 at scale 0 with a budget of 455 give
                // (455 − 200) / 300 = 0.85, which is clamped to the 0.7–1 range.
                val escursione = Rw.altezza(1f, altezzaStriscia, veloSopra, staNome) - altezzaMinima
                val scalaRidotta = if (escursione > 0) {
                    ((budget - altezzaMinima).toFloat() / escursione).coerceIn(0.7f, 1f)
                } else {
                    // If the text scale changes nothing, shrinking it cannot help, so scale 1 is
                    // kept.
                    1f
                }
                if (Rw.altezza(scalaRidotta, altezzaStriscia, veloSopra, staNome) <= budget) {
                    BloccoOsd.Misura(
                        scalaRidotta, veloSopra, Rw.altezza(scalaRidotta, altezzaStriscia, veloSopra, staNome), false)
                } else {
                    // The veil gets whatever height is left after measuring the block with no
                    // veil, clamped between 30 and the theme's veil. For example, a budget of 455
                    // and a veil-free height of 400 give 55.
                    val veloRidotto = (budget - Rw.altezza(scalaRidotta, altezzaStriscia, 0, staNome))
                        .coerceIn(30, veloSopra)
                    val altezzaBlocco = Rw.altezza(scalaRidotta, altezzaStriscia, veloRidotto, staNome)
                    // The last flag is true only when even the reduced scale and veil still
                    // overflow the budget.
                    BloccoOsd.Misura(scalaRidotta, veloRidotto, altezzaBlocco, altezzaBlocco > budget)
                }
            }
            // Only non-VOD content is capped, at the lesser of 60% of the viewport height and 455
            // scaled units.
            val altezzaMassima = minOf(0.6f.vh, 455.tv)
            var modificatoreBlocco = Modifier.align(Alignment.BottomStart).fillMaxWidth()
            if (!vod) modificatoreBlocco = modificatoreBlocco.heightIn(max = altezzaMassima)
            val modificatoreMisurato = modificatoreBlocco
                .semantics {}
            // Velo sfumato dietro il blocco basso.
            val velo = Tema.osd.bassoVelo
            val densita = LocalDensity.current
            val scalaLocale = LocalScala.current
            // pxVelo is the pixel size of one scaled unit. Each gradient stop, given in scaled
            // units, is divided by the block's pixel height to get a 0–1 fraction; for example,
            // 200 × 1.5 / 600 gives 0.5.
            val pxVelo = densita.run { 1.dp.toPx() } * scalaLocale
            // Reads exactly three colours and three positions, so velo.colori and velo.posizioni
            // must each hold at least three entries.
            val coloriVelo = List(3) { Color(velo.colori[it]) }
            val posizioniVelo = velo.posizioni
            // Top padding uses the fitted veil for VOD, 24 in compact mode, and otherwise the
            // theme value; bottom padding also adds insetSottoDp.
            Column(
                modifier = modificatoreMisurato
                    .drawBehind {
                        drawRect(
                            Brush.verticalGradient(
                                *Array(coloriVelo.size) {
                                    (posizioniVelo[it] * pxVelo / size.height) to coloriVelo[it]
                                },
                            ),
                        )
                    }
                    .padding(
                        start = bassoPadding[3].tv,
                        top = (if (vod) misuraOsd.veloSopra else if (compatto) 24 else bassoPadding[0]).tv,
                        end = bassoPadding[1].tv,
                        bottom = (if (vod) 10.tv else if (compatto) 16.tv else bassoPadding[2].tv) + insetSottoDp.dp,
                    ),
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.Start,
            ) {
                // The fitted text scale applies only to VOD; live content always keeps scale 1.
                val scalaMini = if (vod) misuraOsd.scalaTesto else 1f
                if (riproduttore.stato.dash) {
                    T("DASH", 24, peso = 600,
                        modifier = Modifier.padding(bottom = 6.tv)
                            .semantics { descrizioneLibera = "Riproduttore DASH" },
                        opacita = 0.75f)
                }
                // Compact mode uses scrolling names, sized by dividing 20 or 15 by LocalScala. For
                // example, scala 0.5 gives 40 and 30, and neither can drop below 1.
                if (compatto) {
                    val scalaCorrente = LocalScala.current
                    NomeScorrevole(
                        testo = nome.takeIf { it.isNotEmpty() } ?: "Titolo non disponibile",
                        tag = (20 / scalaCorrente).toInt().coerceAtLeast(1),
                        aFuoco = true,
                        modifier = Modifier.fillMaxWidth()
                            .semantics { descrizioneLibera = "Titolo" },
                        peso = 600,
                    )
                    if (titolo.isNotEmpty()) {
                        NomeScorrevole(
                            testo = titolo,
                            tag = (15 / scalaCorrente).toInt().coerceAtLeast(1),
                            aFuoco = true,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = 4.tv)
                                .semantics { descrizioneLibera = "Avvenimento in corso" },
                            colore = Color(0xFFE7A101),
                        )
                    }
                } else {
                    // The title size is 40 times the fitted scale, so a scale of 0.85 gives 34.
                    // Both lines are limited to one line with an ellipsis.
                    T(nome.takeIf { it.isNotEmpty() } ?: "Titolo non disponibile", (40 * scalaMini).toInt(),
                        peso = 600,
                        modifier = Modifier.semantics { descrizioneLibera = "Titolo" },
                        maxLinee = 1,
                        overflow = TextOverflow.Ellipsis)
                    if (titolo.isNotEmpty()) T(
                        titolo,
                        (32 * scalaMini).toInt(),
                        colore = Color(0xFFE7A101),
                        modifier = Modifier.padding(top = 10.tv).semantics { descrizioneLibera = "Canale" },
                        maxLinee = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                if (!compatto) {
                    // The description block appears when there is a description or at least one
                    // dopo line; if only dopo lines exist, the placeholder "Nessuna descrizione"
                    // still appears above them.
                    val cor = descrizione.isNotEmpty() || dopo.isNotEmpty()
                    if (cor) {
                        Column(
                            modifier = Modifier.padding(top = 16.tv)
                                .semantics { descrizioneLibera = "Descrizione" },
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            T(descrizione.takeIf { it.isNotEmpty() } ?: "Nessuna descrizione", 24,
                                modifier = Modifier.padding(bottom = 12.tv),
                                maxLinee = 3,
                                overflow = TextOverflow.Ellipsis,
                                opacita = 0.9f, spaziaturaAltezzaLinea = 1.35f)
                            dopo.forEach { riga ->
                                T(riga, 24,
                                    modifier = Modifier.padding(vertical = 4.tv),
                                    maxLinee = 1,
                                    overflow = TextOverflow.Ellipsis,
                                    opacita = 0.75f)
                            }
                        }
                    }
                }
                // The seek strip is shifted left by the start padding and fills the width; its
                // scale matches the fattoreStriscia used for altezzaStriscia.
                if (vod) StrisciaSeek(riproduttore,
                    Modifier.padding(top = 10.tv).offset((-bassoPadding[3]).tv, 0.dp).fillMaxWidth(),
                    inFocus = !touch && fuoco == Osd.Pulsante.STRISCIA,
                    spostamentoMs = osd.spostamentoMs,
                    compatto = false,
                    scala = fattoreStriscia)
            }
            playStop()
        }
        // A remembered identity word mapper, so labels pass through to the track lists unchanged.
        val parole = remember { Tracce.Parole { it } }
        // A negative audio track index is raised to 0, which preselects the first entry.
        if (riproduttore.stato.tendinaAudio) {
            Tendina(
                "Audio", Tracce.vociAudio(riproduttore.stato.tracceAudio, riproduttore.stato.etichetteAudio, parole),
                riproduttore.stato.tracciaAudio.coerceAtLeast(0),
                onClose = { riproduttore.chiudiTendina() },
                onSelect = { riproduttore.impostaTracciaAudio(it) },
            )
        }
        if (riproduttore.stato.tendinaSottotitoli) {
            // The subtitle index is shifted by one, so an index of −1 selects the first entry in
            // the list.
            Tendina(
                "Sottotitoli", Tracce.vociSottotitoli(riproduttore.stato.tracceSottotitoli, parole),
                riproduttore.stato.tracciaSottotitoli + 1,
                onClose = { riproduttore.chiudiTendina() },
                onSelect = { riproduttore.impostaTracciaSottotitoli(it) },
            )
        }
    }
}
