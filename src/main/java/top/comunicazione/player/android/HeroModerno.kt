/*
 * Draws the hero area at the top of the home screen: a carousel that crossfades between titles,
 * each shown as a backdrop image with a label, name, info row, cast and plot over it.
 * HeroCarosello picks the page and calls HeroModerno, which lays out the text and, unless
 * LocalFondaleSeparato is true, draws ImmagineHeroPersistente under it. ImmagineHeroPersistente
 * asks the shared ImmaginiRigo which image to use and feeds every rendered frame back to it.
 * BackdropProporzionato loads a bitmap sized to its box, fades it in and reports each frame
 * through a callback. While LocalTransizioneScheda reports a card transition, the code reuses
 * frozen frames instead of loading and hides the text.
 */
package top.comunicazione.player.android

import android.graphics.Bitmap
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntSize
import com.lelegiptv.leleg_iptv.R
import top.comunicazione.player.core.SchedaServer
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.UrlImmagine
import top.comunicazione.player.core.UsoImmagine
import top.comunicazione.player.core.Vetrine
import top.comunicazione.player.core.Vod

/**
 * Semantics key holding the width/height ratio of the bitmap that BackdropProporzionato is
 * showing.
 */
val ProporzioniImmagine = SemanticsPropertyKey<Float>("ProporzioniImmagine")

/**
 * Semantics key holding the resolved URL of the shown image, or null when there is none.
 */
val IndirizzoImmagine = SemanticsPropertyKey<String?>("IndirizzoImmagine")

/**
 * Loads an image only after its box has a nonzero size, fades it in, then reports each frame to
 * contenuto. When usaRigo is true it neither loads nor animates and shows the bitmap from rigo.
 * The segnaposto drawable appears only when loading failed and no bitmap is ready.
 */
@Composable
internal fun BackdropProporzionato(
  indirizzo: String?,
  alt: String,
  immagine: UsoImmagine,
  tag: String?,
  modifier: Modifier = Modifier,
  animato: Boolean = false,
  ritaglia: Boolean = false,
  segnaposto: Int = R.drawable.noimagefound,
  rigo: FotogrammaRigo? = null,
  usaRigo: Boolean = false,
  contenuto: ((Bitmap?, Float, Boolean, IntSize) -> Unit)? = null,
) {
  val touch = LocalTouch.current
  // The URL is recomputed only when indirizzo or the touch mode changes.
  val url = remember(indirizzo, touch) { UrlImmagine.perUso(indirizzo, immagine, touch) }
  var misura by remember { mutableStateOf(IntSize.Zero) }
  // The first bitmap comes from the frozen frame or the memory cache, so a cached image can appear
  // on the very first frame.
  var bitmap by remember(url) { mutableStateOf(rigo?.bitmap ?: Locandine.inMemoria(url)) }
  // A null or empty URL counts as failed at once, so the placeholder shows without waiting for a
  // load. With rigo, its failure flag is used instead.
  var fallita by remember(url) { mutableStateOf(if (rigo != null) rigo.fallita else url.isNullOrEmpty()) }
  val soloAVideo = LocalSoloAVideo.current
  // When LocalSoloAVideo is true this starts false, which keeps misuraValida false and so prevents
  // loading.
  var vetrinaViva by remember { mutableStateOf(!soloAVideo) }
  // Both sides must be positive, and the size stays zero until the first SideEffect below records
  // the box constraints.
  val misuraValida = misura.width > 0 && misura.height > 0 && vetrinaViva
  // The effect restarts when the URL, the size validity or usaRigo changes. A resize from one
  // nonzero size to another does not start a new load.
  LaunchedEffect(url, misuraValida, usaRigo) {
    if (usaRigo) return@LaunchedEffect
    if (url.isNullOrEmpty() || !misuraValida) return@LaunchedEffect
    // Clearing the flag before loading hides the placeholder while the load runs.
    fallita = false
    val caricata = Locandine.carica(url, misura.width, misura.height)
    // A null load result marks failure only if nothing was shown before, so an earlier cached
    // bitmap stays on screen.
    if (caricata != null) bitmap = caricata else fallita = bitmap == null
  }
  // In frozen mode the frame from rigo wins, even over a bitmap this call loaded itself.
  val immaginePronta = if (usaRigo) rigo?.bitmap else bitmap
  var precedente by remember { mutableStateOf<Bitmap?>(null) }
  // This is remembered without keys, so its start value is fixed at the first composition: 0 with
  // no image, otherwise the frozen frame's alpha or 1.
  val alfa = remember { Animatable(if (immaginePronta == null) 0f else (rigo?.alfa ?: 1f)) }
  // The key is whether an image is present, not which one, so swapping one bitmap for another does
  // not restart the fade.
  LaunchedEffect(immaginePronta != null, usaRigo) {
    if (usaRigo) return@LaunchedEffect

    if (immaginePronta == null) return@LaunchedEffect
    // An image that started opaque, for example from the cache, skips the 400 ms linear fade.
    if (alfa.value < 1f) {
      alfa.animateTo(1f, tween(durationMillis = 400, easing = LinearEasing))
    }
  }

  // Clipping is added only when ritaglia is true.
  val testo = if (ritaglia) modifier.fillMaxSize().clipToBounds() else modifier.fillMaxSize()
  BoxWithConstraints(modifier = testo) {
    // la misura del riquadro abilita il caricamento dell'immagine
    val dimensioni = IntSize(constraints.maxWidth, constraints.maxHeight)
    // The size is written after composition, which triggers the load effect. The inequality check
    // stops a write on every frame.
    SideEffect { if (misura != dimensioni) misura = dimensioni }

    // ContentScale.Fit keeps the whole placeholder visible, unlike the Crop used for real images.
    if (fallita && immaginePronta == null) {
      Image(
        painter = painterResource(segnaposto),
        contentDescription = alt,
        contentScale = ContentScale.Fit,
        modifier = Modifier.fillMaxSize().then(if (tag != null) Modifier.testTag(tag) else Modifier),
      )
    }

    precedente?.let {
      Image(
        bitmap = it.asImageBitmap(),
        contentDescription = null,
        contentScale = ContentScale.Crop,
        modifier =
          Modifier.fillMaxSize()
            .testTag("${tag ?: ""}-precedente")
            .graphicsLayer { if (!ritaglia) alpha = 1f - alfa.value },
      )
    }

    // With ritaglia true, the graphics layer below changes nothing, so there is neither fade nor
    // zoom.
    if (immaginePronta != null) {
      Image(
        bitmap = immaginePronta.asImageBitmap(),
        contentDescription = alt,
        contentScale = ContentScale.Crop,
        modifier =
          Modifier.fillMaxSize()
            .then(if (tag != null) Modifier.testTag(tag) else Modifier)
            .semantics {
              this[IndirizzoImmagine] = url
              // For example, a 1920×1080 bitmap gives 1.777….
              this[ProporzioniImmagine] = immaginePronta.width.toFloat() / immaginePronta.height
            }
            .graphicsLayer { if (!ritaglia) { if (animato) scaleX = 1.0f + 0.045f * alfa.value; scaleY = scaleX; alpha = alfa.value } },
      )
    }

    // Runs after every composition. It passes misura from state, which can trail the current
    // constraints by one frame.
    SideEffect { contenuto?.invoke(immaginePronta, alfa.value, fallita, misura) }
  }
}

/**
 * HeroModerno draws ImmagineHeroPersistente itself only when this is false. The default is true.
 */
val LocalFondaleSeparato: ProvidableCompositionLocal<Boolean> =
  compositionLocalOf {
    true
  }

/**
 * The current card transition, or null when there is none. Its sopra flag hides the hero text and
 * dashes. Its inMovimento flag switches the image to frozen frames.
 */
val LocalTransizioneScheda: ProvidableCompositionLocal<SchedaSopraAnimazione?> =
  compositionLocalOf { null }

val LocalImmagineHeroCoperta: ProvidableCompositionLocal<Boolean> =
  compositionLocalOf { false }

/**
 * Set on the image box to true while a transition reports sopra.
 */
val ImmagineHeroCoperta = SemanticsPropertyKey<Boolean>("ImmagineHeroCoperta")

/**
 * ImmagineHeroPersistente reads this to choose, freeze and record hero frames.
 */
internal val LocalImmaginiRigo: ProvidableCompositionLocal<ImmaginiRigo> =
  compositionLocalOf { ImmaginiRigo() }

/**
 * Shows a label pill with bottom spacing. Each Tipo maps to a fixed text.
 */
@Composable
fun EtichettaHero(tipo: Vetrine.Etichette.Tipo, nome: String?) {
  val testo =
    when (tipo) {
      Vetrine.Etichette.Tipo.NUOVO_EPISODIO -> "Nuovo episodio"
      Vetrine.Etichette.Tipo.NUOVA_STAGIONE -> "Nuova stagione"
      Vetrine.Etichette.Tipo.RECENTE -> "Aggiunto di recente"
      // The name is uppercased, so "cinema" gives "Ora in CINEMA". A null name leaves "Ora in ".
      Vetrine.Etichette.Tipo.ORA_IN -> "Ora in {q}".replace("{q}", nome.orEmpty().uppercase())
    }

  Box(
    modifier =
      Modifier.padding(bottom = 10.tv)
        .background(color = Color.White, shape = forma(6))
        .padding(horizontal = 10.tv, vertical = 3.tv),
    contentAlignment = Alignment.TopStart,
  ) {
    T(
      testo = testo,
      ps = 16,
      colore = Color.Black,
      peso = 700,
      compatto = true,
    )
  }
}

/**
 * Shows one title at a time with a 600 ms crossfade between pages. A row of dashes marks the
 * current page.
 */
@Composable
fun HeroCarosello(
  tessere: List<Titolo>,
  indice: Int,
  moderno: SchedeModerno,
  info: (Titolo) -> Applicazione.InfoTitolo?,
  etichette: Vetrine.Etichette,
) {
  val animazione = LocalTransizioneScheda.current
  // The index is clamped into range: with 3 titles, 7 becomes 2. An empty list gives the range
  // 0..0, so i is 0.
  val i = indice.coerceIn(0, (tessere.size - 1).coerceAtLeast(0))
  Box(
    modifier =
      Modifier.fillMaxSize()
        .testTag("hero-carosello")
        .semantics {
          // For example, "3 / 5". An empty list reads "1 / 0".
          stateDescription = "${i + 1} / ${tessere.size}"
        },
    contentAlignment = Alignment.TopStart,
  ) {
    Crossfade(
      targetState = i,
      animationSpec = tween(600),
      label = "hero-carosello",
    ) { pagina ->
      val tessera = tessere.getOrNull(pagina) ?: return@Crossfade
      HeroModerno(
        titolo = tessera,
        scheda = moderno.inMemoria(tessera),
        metadati = info(tessera),
        etichetta = etichette.di(tessera.id, tessera.serie)?.let { it.first to it.second?.toString() },
      )
    }
    Row(
      modifier =
        Modifier.align(Alignment.BottomStart)
          .padding(start = 60.tv + rientroMenu(), bottom = 101.tv)
          .graphicsLayer { alpha = if (animazione?.sopra == true) 0f else 1f }
          .testTag("hero-carosello-lineette"),
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.Top,
    ) {
      // There is one dash per title. The current dash is 44 wide and gold, the others are 22 wide
      // in half-transparent white, and each test tag ends with its index.
      repeat(tessere.size) { n ->
        Box(
          modifier =
            Modifier.padding(end = 8.tv)
              .width(if (n == i) 44.tv else 22.tv)
              .height(5.tv)
              .background(
                color = if (n == i) Colori.oro else Color(0x80FFFFFF),
                shape = forma(3),
              )
              .testTag(
                (if (n == i) "hero-lineetta-in-uso-" else "hero-lineetta-") + n
              ),
        )
      }
    }
  }
}

/**
 * Lays out a 713-tall hero. Its upper 626 holds the text column, aligned to the bottom, over an
 * optional persistent backdrop.
 */
@Composable
fun HeroModerno(
  titolo: Titolo,
  scheda: SchedaServer?,
  metadati: Applicazione.InfoTitolo?,
  etichetta: Pair<Vetrine.Etichette.Tipo, String?>?,
) {
  val animazione = LocalTransizioneScheda.current

  Box(
    modifier = Modifier.fillMaxWidth().height(713.tv).testTag("hero"),
    contentAlignment = Alignment.TopStart,
  ) {
    if (!LocalFondaleSeparato.current) {
      ImmagineHeroPersistente(t = titolo, scheda = scheda, metadati = metadati)
    }
    // Text is hidden with alpha instead of removed, so the layout stays put during a transition.
    Box(
      modifier =
        Modifier.fillMaxWidth()
          .height(626.tv)
          .graphicsLayer { alpha = if (animazione?.sopra == true) 0f else 1f }
          .testTag("hero-rigo"),
      contentAlignment = Alignment.TopStart,
    ) {
      // Width and start padding both add rientroMenu, so the text always gets 840 wide whatever
      // the menu inset.
      Column(
        modifier =
          Modifier.fillMaxHeight()
            .width(900.tv + rientroMenu())
            .padding(
              start = 60.tv + rientroMenu(),
              top = 40.tv,
              bottom = 50.tv,
            )
            .testTag("hero-testi"),
        verticalArrangement = Arrangement.Bottom,
        horizontalAlignment = Alignment.Start,
      ) {
        if (etichetta != null) EtichettaHero(tipo = etichetta.first, nome = etichetta.second)
        T(
          testo = titolo.nome,
          ps = 52,
          peso = 800,
          modifiche = Modifier.testTag("home-fondale-titolo"),
          maxRighe = 2,
          overflow = TextOverflow.Ellipsis,
        )

        // numero di stagioni: prima dalla scheda del server, poi dai metadati
        val stagioni =
          titolo.serie.takeIf { it }?.let { scheda?.stagioni?.size?.takeIf { it > 0 } ?: metadati?.stagioni?.size ?: 0 }
            ?: 0
        // Genres come from the server card only when conTmdb is true and the joined names are not
        // blank. Otherwise the metadata genre is used. Films always end up with 0 seasons.
        val dati =
          Vod.riga(
            tipo = if (titolo.serie) "Serie" else "Film",
            genere =
              scheda
                ?.takeIf { it.conTmdb }
                ?.nomiGeneri
                ?.joinToString(", ")
                ?.ifBlank { null }
                ?: metadati?.genere,
            stagioni =
              when {
                // For example, 3 becomes "3 stagioni", 1 becomes "1 stagione", and 0 drops the
                // field.
                stagioni > 1 -> "{n} stagioni".replace("{n}", stagioni.toString())
                stagioni == 1 -> "1 stagione"
                else -> null
              },
            durata =
              if (titolo.serie) null
              else {
                // Positive server minutes go to Vod.durata as text. If that returns null, or there
                // are no minutes, the metadata duration is parsed instead.
                scheda
                  ?.durataMin
                  ?.takeIf { it > 0 }
                  ?.let { Vod.durata(it.toString()) ?: Vod.durata(metadati?.durata) }
                  ?: Vod.durata(metadati?.durata)
              },
            anno = scheda?.anno ?: metadati?.anno,
            qualita = Vod.qualita(titolo),
            voto = scheda?.voto ?: Vod.voto(metadati?.voto),
          )
        T(
            testo = dati,
            ps = 22,
            colore = Color(0xFFB3B3B3),
            peso = 600,
            modifiche = Modifier.padding(top = 6.tv).testTag("home-fondale-dati"),
            maxRighe = 1,
            overflow = TextOverflow.Ellipsis,
        )

        // The server cast is used only under conTmdb and when it is non-empty, with names joined
        // by commas. Otherwise the metadata cast is used, and null drops the line.
        val cast =
          scheda?.takeIf { it.conTmdb && it.cast.isNotEmpty() }
              ?.cast
              ?.joinToString(", ") { it.nome }
              ?: metadati?.cast
        if (cast != null) {
          T(
          testo = "Con {cast}".replace("{cast}", cast),
          ps = 20,
          colore = Color(0xFFDDDDDD),
          modifiche = Modifier.padding(top = 4.tv).testTag("home-fondale-cast"),
          maxRighe = 1,
          overflow = TextOverflow.Ellipsis,
        )}

        // The server plot counts only under conTmdb. A null plot there still falls back to the
        // metadata plot.
        val trama = (if (scheda?.conTmdb == true) scheda.trama else null) ?: metadati?.trama
        if (trama != null) T(
            testo = trama,
            ps = 22,
            colore = Color(0xFFDDDDDD),
            modifiche = Modifier.padding(top = 12.tv).testTag("home-fondale-trama"),
            maxRighe = 3,
            overflow = TextOverflow.Ellipsis,
        )
      }
    }
  }
}

/**
 * Picks the hero image through ImmaginiRigo. While a transition is moving, it takes the frozen
 * frame instead. Every rendered frame is handed back through mostra.
 */
@Composable
fun ImmagineHeroPersistente(
  t: Titolo,
  scheda: SchedaServer?,
  metadati: Applicazione.InfoTitolo?,
) {
  val rigo = LocalImmaginiRigo.current
  val animazione = LocalTransizioneScheda.current
  val inMovimento = animazione?.inMovimento == true
  // Series 42 becomes "s42" and film 42 becomes "f42", so a series and a film with the same id get
  // different keys.
  val tastoOrigine = if (t.serie) "s${t.id}" else "f${t.id}"
  // The frozen frame is used only while the transition is moving.
  val congelata = if (inMovimento) rigo.congelata else null
  val immagine =
    congelata?.immagine
      ?: rigo.calcola(tastoOrigine, scheda?.bd, metadati?.backdrop, false)
  // Reset for each title and null until the first frame callback gives a height.
  var altezza by remember(t.serie, t.id) { mutableStateOf<Int?>(null) }
  // Runs after every composition with the image chosen for this title.
  SideEffect { rigo.anticipa(t, immagine) }
  // Records the box height and passes the frame, alpha and failure flag to rigo.
  val mostra: (Bitmap?, Float, Boolean, IntSize) -> Unit = { bitmap, alfa, fallita, misura ->
    altezza = misura.height
    rigo.fotogramma(t, immagine, bitmap, alfa, fallita)
  }
  Box(
    modifier =
      Modifier.fillMaxSize()
        .graphicsLayer { if (animazione?.inMovimento == true && altezza == null) alpha = 0f }
        .semantics { this[ImmagineHeroCoperta] = animazione?.sopra == true }
        .testTag("hero-immagine-riquadro"),
    contentAlignment = Alignment.TopStart,
  ) {
    Box(
      modifier =
        Modifier.fillMaxSize()
          .testTag(
            if (animazione?.sopra == true) "scheda-backdrop-${immagine.fonte.name.lowercase()}"
            else "hero-fondale-persistente"
          ),
      contentAlignment = Alignment.TopStart,
    ) {
      val tag = if (animazione?.sopra == true) "scheda-immagine" else "hero-immagine"
      when (immagine.fonte) {
        HeroModerno.Fonte.SFOCATA -> {
          Box(
            modifier = Modifier.fillMaxSize().testTag("hero-sfocata"),
            contentAlignment = Alignment.TopStart,
          ) {
            // Reorders the callback arguments into mostra's order and truncates r's width and
            // height to Int.
            LocandinaSfocata(
              t.locandina,
              t.nome,
              0.25f,
              congelata,
              inMovimento,
              { b, r, a, f -> mostra(b, a, f, IntSize(r.width.toInt(), r.height.toInt())) },
            )
          }
        }
        HeroModerno.Fonte.SERVER,
        HeroModerno.Fonte.XUI -> {
          Box(
            modifier =
              Modifier.fillMaxSize()
                .testTag(if (immagine.fonte == HeroModerno.Fonte.SERVER) "hero-backdrop" else "hero-backdrop-xui"),
            contentAlignment = Alignment.TopStart,
          ) {
            // animato gives the zoom, and ritaglia false lets the fade and zoom apply. While
            // moving, the frozen frame is shown instead of a load.
            BackdropProporzionato(
              indirizzo = immagine.indirizzo,
              immagine = UsoImmagine.HERO,
              alt = t.nome,
              tag = tag,
              animato = true,
              ritaglia = false,
              rigo = congelata,
              usaRigo = inMovimento,
              contenuto = mostra,
            )
          }
        }
      }
      // Only the blurred source gets this left-side darkening: Moderno.fondo at the edge,
      // 0xCC141414 at 35%, transparent from 70%.
      if (immagine.fonte == HeroModerno.Fonte.SFOCATA) {
        Box(
          modifier =
            Modifier.fillMaxSize()
              .background(
                Brush.horizontalGradient(
                  0f to Moderno.fondo,
                  0.35f to Color(0xCC141414),
                  0.7f to Color.Transparent,
                )
              )
        )
      }
      Box(
        modifier =
          Modifier.fillMaxSize()
            .testTag("hero-sfumatura-basso")
            .drawBehind {
              // The bottom fade into Moderno.fondo is drawn at alpha 0 while a transition reports
              // sopra.
              drawRect(
                Brush.verticalGradient(listOf(Color.Transparent, Moderno.fondo)),
                alpha = if (animazione?.sopra == true) 0f else 1f,
              )
            },
      )
    }
  }
}
