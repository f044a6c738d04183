/*
 * Builds the detail page of a series for touch and remote use, and translates remote key presses
 * into moves between its focus zones. PaginaSerieContent draws a header, a poster with an optional
 * 4K badge and stars, metadata and plot rows, a row of action buttons, a cast row and the episode
 * list. It reads focus from the mutable SerieScheda.Stato: its zona and index fields decide which
 * element gets a focus ring. tastoPaginaSerie changes those same fields on each key. Clicks and
 * key handlers bump versioneState, which restarts the scroll effect and recomposes the page;
 * buttons read the caller's MutableState holders when pressed.
 */
package top.comunicazione.player.android

import android.view.KeyEvent
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow

import com.lelegiptv.leleg_iptv.R

import java.util.regex.Pattern

import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.min

import top.comunicazione.player.Tema
import top.comunicazione.player.core.MenuTelecomando
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.Rw
import top.comunicazione.player.core.SerieScheda
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Tmdb
import top.comunicazione.player.core.Vod
import top.comunicazione.player.core.Xui

/**
 * Draws the page from caller-owned state. While stato is null it shows only a connecting message.
 * vociMenu is refilled on each composition. piu is added to every base value passed to T: 35 for
 * rows, 22 for the button, 28 for section titles. The no-data and connecting texts use the fixed
 * values 24 and 28.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun PaginaSerieContent(
    scorrimento: ScrollState,
    vociMenu: ArrayList<VoceMenu>,
    app: Applicazione,
    titolo: Titolo,
    menuTc: MenuTelecomando,
    stato: SerieScheda.Stato?,
    infoState: MutableState<Map<String, Any?>>,
    touch: Boolean,
    piu: Int,
    versioneState: MutableIntState,
    etichetta: SerieScheda.Etichetta?,
    activity: MainActivity,
    preferitoState: MutableState<Boolean>,
    suggerimentoState: MutableState<Boolean>,
    etichettaRef: MutableState<SerieScheda.Etichetta?>,
    statoState: MutableState<SerieScheda.Stato?>,
    stagioniState: MutableState<Boolean>,
    scegliVersioneState: MutableState<Boolean>,
    castState: MutableState<List<Tmdb.Attore>>,
) {
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .padding(horizontal = 60.tv)
                .verticalScroll(scorrimento),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The list belongs to the caller and survives recomposition, so it is cleared before
        // refilling; otherwise the section entries would pile up on every pass.
        vociMenu.clear()
        vociMenu += menuSezione(app, Pagina.SERIE)
        Intestazione(
            Xui.stringa(infoState.value["name"]) ?: titolo.nome,
            Orologio.adesso(app),
            vociMenu,
            menuTc.suPuntini,
            menuTc,
        )

        // A null stato means the series data has not arrived yet, so only the placeholder in the
        // else branch is drawn.
        if (stato != null) {
            // Both requesters are remembered only inside this branch. The first brings the cast
            // column into view from the LaunchedEffect below; the second is attached to the button
            // row.
            val focusrequesterplayer = ricordaRequester()
            val riprendiFocusRequester = ricordaRequester()
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(top = 40.tv),
            ) {
                Column(
                    modifier = Modifier.width(300.tv),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Box(
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .height(400.tv)
                                .clip(forma(5)),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        Immagine(
                            Xui.stringa(infoState.value["cover"]) ?: titolo.locandina,
                            titolo.nome,
                            R.drawable.noimagefound,
                        )
                        val nome = Xui.stringa(infoState.value["name"]) ?: titolo.nome
                        // The badge is decided from the displayed name alone: a whole-word 4K, UHD
                        // or 2160p in any case matches, so "Serie [uhd]" gets the badge and
                        // "4Kids" does not. A null name is matched as "".
                        val qualita =
                            if (Pattern.compile("\\b(4K|UHD|2160p)\\b", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
                                    .matcher(nome ?: "")
                                    .find()
                            ) {
                                "4K"
                            } else {
                                ""
                            }
                        if (qualita.isNotEmpty()) {
                            Ordine.Etichetta4K(
                                Modifier
                                    .align(Alignment.TopEnd)
                                    .padding(8.tv),
                            )
                        }
                    }
                    // The rating comes from the info map, with titolo.voto as the fallback.
                    val voto = Xui.stringa(infoState.value["rating"]) ?: titolo.voto
                    val voti = voto?.toDoubleOrNull() ?: 0.0
                    // Stars are the whole part of the rating, clamped to 0..5. "7.8" gives 5
                    // stars, "3.6" gives 3, and an unparsable or negative value gives 0, which
                    // hides the row.
                    val stelle = min(floor(voti).toInt(), 5).coerceAtLeast(0)
                    if (stelle > 0) {
                        Row(
                            modifier =
                                Modifier
                                    .padding(top = 10.tv),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top,
                        ) {
                            for (i in 0 until stelle) {
                                Image(
                                    painter = painterResource(id = R.drawable.start_icon),
                                    contentDescription = null,
                                    modifier =
                                        Modifier
                                            .size(33.tv)
                                            .padding(end = 4.tv),
                                )
                            }
                        }
                    }
                }
                Column(
                    modifier =
                        Modifier
                            .weight(1f)
                            .padding(start = 60.tv),
                    verticalArrangement = Arrangement.Top,
                ) {
                    // Every metadata row, and the plot, uses the same derived value: with piu = 0
                    // it is 35.
                    val piuRiga = piu + 35
                    val elementiMeta =
                        listOf(
                            "Regia:" to infoState.value["director"],
                            "Uscita:" to infoState.value["releaseDate"],
                            "Genere:" to infoState.value["genre"],
                        )
                    // Raw map values can be of any type, so each one goes through the conversion
                    // below before display.
                    for ((etichetta: String, valore: Any?) in elementiMeta) {
                        // Converte il valore grezzo in testo; i numeri interi perdono la parte decimale
                        val v =
                            when (valore) {
                                null -> null
                                is String -> valore
                                is Int, is Long -> valore.toString()
                                is Number -> {
                                    // Whole doubles lose their fraction only below 1E15, where the
                                    // conversion to Long is exact: 2019.0 shows as "2019", while
                                    // 7.5 stays "7.5". Any other object type gives null.
                                    val d = valore.toDouble()
                                    if (d == floor(d) && abs(d) < 1E15) d.toLong().toString() else d.toString()
                                }
                                is Boolean -> valore.toString()
                                else -> null
                            }
                        // A null or empty result skips the whole row, label included, so missing
                        // director, date or genre leave no gap.
                        if (v.isNullOrEmpty()) continue
                        Row(
                            modifier =
                                Modifier
                                    .fillMaxWidth()
                                    .padding(bottom = 20.tv),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top,
                        ) {
                            T(
                                etichetta,
                                piuRiga,
                                fontWeight = 600,
                                modifier =
                                    Modifier
                                        .width(300.tv),
                            )
                            T(
                                v,
                                piuRiga,
                                Colori.scheda,
                                modifier =
                                    Modifier
                                        .weight(1f),
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }
                    // Trama
                    val trama =
                        Xui.stringa(infoState.value["plot"])
                            ?: Xui.stringa(infoState.value["description"])
                            ?: "Nessuna descrizione"
                    Row(
                        modifier =
                            Modifier
                                .fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                    ) {
                        T(
                            "Trama:",
                            piuRiga,
                            fontWeight = 600,
                            modifier =
                                Modifier
                                    .width(300.tv),
                        )
                        Column(
                            modifier =
                                Modifier
                                    .weight(1f),
                            verticalArrangement = Arrangement.Top,
                        ) {
                            // Only two lines are shown here; the button below opens the full text.
                            T(
                                trama,
                                piuRiga,
                                Colori.scheda,
                                maxLines = 2,
                                overflow = TextOverflow.Ellipsis,
                            )
                            // The ring shows only with a remote (not touch), with the plot zone
                            // selected, and while the dots menu does not hold focus.
                            val fuocoLeggi = !touch && stato.zona == SerieScheda.Zona.LEGGI && !menuTc.suPuntini
                            val sorgenteLeggi = remember { MutableInteractionSource() }
                            Box(
                                modifier =
                                    Modifier
                                        .padding(top = 10.tv)
                                        .anelloFuori(Tema.osd.pulsanteFuoco, 10, fuocoLeggi)
                                        .clip(forma(10))
                                        .background(Color(0x99000000))
                                        .border(2.46f.tv, Color(0x40FFFFFF), forma(10))
                                        .clickable(interactionSource = sorgenteLeggi, indication = null) {
                                            // A tap does what the keys do: it selects the plot
                                            // zone and sets modale, so tastoPaginaSerie then lets
                                            // only OK or back through. The bump of versioneState
                                            // recomposes the page and restarts the scroll effect.
                                            stato.zona = SerieScheda.Zona.LEGGI
                                            stato.modale = true
                                            versioneState.intValue++
                                        }
                                        .padding(horizontal = 18.tv, vertical = 6.tv),
                            ) {
                                T("Leggi tutto", piu + 22, fontWeight = 600, maxLines = 1)
                            }
                        }
                    }
                    // Tasti scheda: OK apre la scelta stagione o versione, per gli altri tasti esegue l'azione.
                    run {
                        // The PLAY label comes from the etichetta parameter; the loop variable of
                        // the same name above is out of scope here. The heart has no text.
                        val etichettaTasto: (SerieScheda.Tasto) -> String =
                            { tasto ->
                                when (tasto) {
                                    SerieScheda.Tasto.PLAY -> etichetta?.testo ?: "Play"
                                    SerieScheda.Tasto.CUORE -> ""
                                    SerieScheda.Tasto.TRAILER -> "Trailer"
                                    SerieScheda.Tasto.VERSIONE -> {
                                        val v = titolo.versioneInUso
                                        "Versione: ${v?.let { Rw.nomeVersione(it) } ?: ""}"
                                    }
                                    SerieScheda.Tasto.STAGIONE -> {
                                        val st = stato
                                        val n = st.stagioniOrdinate.size
                                        // With several seasons the label adds the count: stagione
                                        // "2" with 3 ordered seasons gives "Stagione 2 · 3
                                        // stagioni". With one season it gives "Stagione 2".
                                        if (n > 1) {
                                            "Stagione {s} · {n} stagioni"
                                                .replace("{s}", st.stagione ?: "")
                                                .replace("{n}", n.toString())
                                        } else {
                                            "Stagione ${st.stagione ?: ""}"
                                        }
                                    }
                                }
                            }
                        // VERSIONE and STAGIONE share the same visual type; the heart has its own,
                        // and PLAY and TRAILER are plain text.
                        val tipoTasto: (SerieScheda.Tasto) -> TastoScheda.Tipo =
                            { tasto ->
                                when (tasto) {
                                    SerieScheda.Tasto.STAGIONE,
                                    SerieScheda.Tasto.VERSIONE,
                                    -> TastoScheda.Tipo.STAGIONE
                                    SerieScheda.Tasto.CUORE -> TastoScheda.Tipo.CUORE
                                    else -> TastoScheda.Tipo.TESTO
                                }
                            }
                        // The fourth flag is true for VERSIONE, and for every button once there is
                        // more than one season. The hint appears only on STAGIONE while
                        // suggerimentoState is set.
                        val tasti =
                            stato.tasti.map { tasto ->
                                TastoScheda(
                                    etichettaTasto(tasto),
                                    tipoTasto(tasto),
                                    preferitoState.value,
                                    tasto == SerieScheda.Tasto.VERSIONE || stato.stagioniOrdinate.size > 1,
                                    if (tasto == SerieScheda.Tasto.STAGIONE && suggerimentoState.value) "Premi qui per scegliere la stagione" else null,
                                    {
                                        // These holders are read when the button is pressed, not
                                        // when it was composed, so the action sees the latest
                                        // etichetta and stato even if the list was built earlier.
                                        val a = etichettaRef.value
                                        val st = statoState.value
                                        val p = preferitoState
                                        val sv = scegliVersioneState
                                        val vread = versioneState
                                        when (tasto) {
                                            SerieScheda.Tasto.PLAY -> {
                                                // The bump always happens. An episode opens only if
                                                // there is a current etichetta with an episodio,
                                                // starting at its daMs. A null stato gives an empty
                                                // season list.
                                                vread.intValue++
                                                (a as SerieScheda.Etichetta?)?.let { e ->
                                                    e.episodio?.let { ep -> apriEpisodio(app, titolo, (st as SerieScheda.Stato?)?.stagioni.orEmpty(), ep, e.daMs) }
                                                }
                                            }
                                            // The trailer id may be null when the map has no
                                            // usable "youtube_trailer".
                                            SerieScheda.Tasto.TRAILER ->
                                                app.apriTrailer(activity, Xui.stringa(infoState.value["youtube_trailer"]))
                                            // This only raises the caller's flag; the version
                                            // choice itself is handled wherever
                                            // scegliVersioneState is observed.
                                            SerieScheda.Tasto.VERSIONE ->
                                                sv.value = true
                                            SerieScheda.Tasto.STAGIONE -> {
                                                // The dropdown opens on the current season. If that
                                                // season is missing from stagioniOrdinate, indexOf
                                                // gives -1, which is clamped to the first entry.
                                                stato.tendina = true
                                                stato.indiceTendina = stato.stagioniOrdinate.indexOf(stato.stagione).coerceAtLeast(0)
                                            }
                                            SerieScheda.Tasto.CUORE -> {
                                                // The heart shows what the toggle saved.
                                                p.value = app.commutaPreferitoVod(titolo)
                                            }
                                        }
                                    },
                                )
                            }
                        // -1 means no button is focused. It is also what indexOf returns when
                        // tastoAFuoco is not among the shown buttons.
                        val indiceFocus =
                            if (!touch && stato.zona == SerieScheda.Zona.TASTI && !menuTc.suPuntini) {
                                stato.tasti.indexOf(stato.tastoAFuoco)
                            } else {
                                -1
                            }
                        RigaTastiScheda(
                            tasti,
                            indiceFocus,
                            Modifier
                                .padding(top = 24.tv)
                                .bringIntoViewRequester(riprendiFocusRequester),
                        )
                    }
                }
            }

            // The effect restarts on a zone change, on a cast move, or on any bump of
            // versioneState. Cast focus brings the cast column into view, the buttons and the plot
            // scroll back to the top, and episodes cause no scroll here.
            LaunchedEffect(stato.zona, stato.indiceCast, versioneState.intValue) {
                if (stato.zona == SerieScheda.Zona.CAST) {
                    focusrequesterplayer.bringIntoView()
                } else if (stato.zona == SerieScheda.Zona.TASTI || stato.zona == SerieScheda.Zona.LEGGI) {
                    scorrimento.animateScrollTo(0)
                }
            }
            // The cast section, and its bring-into-view target, exist only when castState holds
            // actors.
            val castList = castState.value
            if (castList.isNotEmpty()) {
                Column(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .padding(top = 30.tv)
                            .bringIntoViewRequester(focusrequesterplayer),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    T(
                        "Cast",
                        piu + 28,
                        Colori.oro,
                        fontWeight = 600,
                        modifier =
                            Modifier
                                .padding(bottom = 14.tv),
                    )
                    // The cast row gets -1, meaning no highlight, unless the remote focus is on
                    // the cast zone.
                    FilaCast(
                        castList,
                        if (!touch && stato.zona == SerieScheda.Zona.CAST && !menuTc.suPuntini) stato.indiceCast else -1,
                    )
                }
            }

            // Sezione "Episodi (N) · Stagione X"
            Column(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(top = 30.tv, bottom = 30.tv),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The title counts the episodes of the current season: 8 episodes of season "1"
                // give "Episodi (8) · Stagione 1".
                T(
                    "Episodi ({n}) · Stagione {s}"
                        .replace("{n}", stato.episodi.size.toString())
                        .replace("{s}", stato.stagione ?: ""),
                    piu + 28,
                    Colori.oro,
                    fontWeight = 600,
                    modifier =
                        Modifier
                            .padding(bottom = 14.tv),
                )
                // The empty-list message is shown under the title, and the loop below then draws
                // nothing.
                if (stato.episodi.isEmpty()) {
                    T(
                        "Nessun dato per la serie scelta",
                        24,
                        Colori.grigio,
                    )
                }
                for ((indice, ep) in stato.episodi.withIndex()) {
                    // An episode is highlighted only when the remote is on the episode zone and
                    // indiceEpisodio matches its position in the list.
                    val fuocoEp = !touch && stato.zona == SerieScheda.Zona.EPISODI && stato.indiceEpisodio == indice && !menuTc.suPuntini
                    // The cover uses the same value conversion as the metadata rows and falls back
                    // to the title's poster. orEmpty below turns a remaining null into "".
                    val copertina =
                        when (val cover = infoState.value["cover"]) {
                            null -> null
                            is String -> cover
                            is Int, is Long -> cover.toString()
                            is Number -> {
                                val d = cover.toDouble()
                                if (d == floor(d) && abs(d) < 1E15) d.toLong().toString() else d.toString()
                            }
                            is Boolean -> cover.toString()
                            else -> null
                        } ?: titolo.locandina
                    // Any stored resume entry for the episode marks it as in progress, even one
                    // that counts as finished.
                    val inRipresa = app.ripresaDi(titolo, ep.id) != null
                    val sorgenteEp = remember { MutableInteractionSource() }
                    RigaEpisodio(
                        ep,
                        copertina.orEmpty(),
                        fuocoEp,
                        inRipresa,
                        Modifier
                            .padding(bottom = 12.tv)
                            .clickable(interactionSource = sorgenteEp, indication = null) {
                                // The resume entry is read again at tap time. Playback resumes
                                // only past 5 and when Vod.finito says not finished, multiplied by
                                // 1000: a resumeTime of 120 starts at 120000. A value of 3 starts
                                // at 0.
                                val r = app.ripresaDi(titolo, ep.id)
                                apriEpisodio(app, titolo, stato.stagioni, ep,
                                    if (r != null && r.resumeTime > 5L && !Vod.finito(r.resumeTime, r.duration)) r.resumeTime * 1000 else 0L)
                            },
                    )
                }
            }
        } else {
            // Placeholder shown for as long as stato is null.
            T(
                "Connessione in corso…",
                28,
                Colori.grigio,
                modifier =
                    Modifier
                        .padding(top = 40.tv),
            )
        }
    }
}

/**
 * I tasti della scheda della serie (fuori dal menù dei puntini): su e giù passano fra trama, tasti,
 * cast ed episodi (gli episodi si scorrono uno a uno), sinistra e destra scorrono tasti e cast,
 * OK esegue l'azione di [SerieScheda.Stato.ok]; con la trama aperta OK o indietro la chiudono.
 */
internal fun tastoPaginaSerie(e: KeyEvent, stato: SerieScheda.Stato?, menuTc: MenuTelecomando, esegui: (SerieScheda.Azione) -> Boolean): Boolean {
    // Key releases and other non-down actions are consumed, except for back, which passes on. This
    // happens before the null check, so it also applies while there is no stato.
    if (e.action != KeyEvent.ACTION_DOWN) return e.keyCode != KeyEvent.KEYCODE_BACK
    // With no series state, down events are left to other handlers.
    val s = stato ?: return false
    // Center, Enter and numpad Enter all act as OK.
    val ok = e.keyCode == KeyEvent.KEYCODE_DPAD_CENTER || e.keyCode == KeyEvent.KEYCODE_ENTER || e.keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER
    // While the plot is open, OK or back runs s.ok(). Every key, handled or not, is consumed so
    // that focus cannot move underneath.
    if (s.modale) {
        if (ok || e.keyCode == KeyEvent.KEYCODE_BACK) esegui(s.ok())
        return true
    }
    // Zones in vertical order. Cast and episodes take part only when they have entries: with no
    // cast the list is [LEGGI, TASTI, EPISODI], so down from the buttons goes straight to the
    // episodes.
    val zone = listOfNotNull(SerieScheda.Zona.LEGGI, SerieScheda.Zona.TASTI,
        SerieScheda.Zona.CAST.takeIf { s.quantiCast() > 0 }, SerieScheda.Zona.EPISODI.takeIf { s.episodi.isNotEmpty() })
    // i is -1 when the current zone is not in the list. Then up hands focus to the menu and down
    // lands on zone[0].
    val i = zone.indexOf(s.zona)
    when {
        // Up moves one episode back until the first episode, then one zone back. From the top
        // zone, LEGGI, it hands focus to the menu column.
        e.keyCode == KeyEvent.KEYCODE_DPAD_UP ->
            if (s.zona == SerieScheda.Zona.EPISODI && s.indiceEpisodio > 0) s.indiceEpisodio--
            else if (i > 0) s.zona = zone[i - 1] else menuTc.suDaColonna(true)
        // Down in the episodes stops at the last one: with 3 episodes, index 2 stays 2. From the
        // last zone nothing changes, but the key is still consumed.
        e.keyCode == KeyEvent.KEYCODE_DPAD_DOWN ->
            if (s.zona == SerieScheda.Zona.EPISODI) s.indiceEpisodio = (s.indiceEpisodio + 1).coerceAtMost(s.episodi.lastIndex)
            else zone.getOrNull(i + 1)?.let { s.zona = it }
        e.keyCode == KeyEvent.KEYCODE_DPAD_LEFT -> when (s.zona) {
            // Left stops at the first button or actor; in other zones it does nothing.
            SerieScheda.Zona.TASTI -> s.indiceTasto = (s.indiceTasto - 1).coerceAtLeast(0)
            SerieScheda.Zona.CAST -> s.indiceCast = (s.indiceCast - 1).coerceAtLeast(0)
            else -> {}
        }
        e.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT -> when (s.zona) {
            SerieScheda.Zona.TASTI -> s.indiceTasto = (s.indiceTasto + 1).coerceAtMost(s.tasti.lastIndex)
            // Right on the cast stops at quantiCast() - 1. The extra clamp keeps the limit at 0
            // when the count is 0.
            SerieScheda.Zona.CAST -> s.indiceCast = (s.indiceCast + 1).coerceAtMost((s.quantiCast() - 1).coerceAtLeast(0))
            else -> {}
        }
        // Only the first press of a held OK runs the action, and its result decides consumption.
        // Repeats fall through and are consumed without acting.
        ok -> if (e.repeatCount == 0) return esegui(s.ok())
        else -> return false
    }
    // Every arrow key is consumed, even when it changed nothing.
    return true
}
