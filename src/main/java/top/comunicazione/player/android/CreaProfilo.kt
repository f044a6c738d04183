/*
 * Builds the Compose screens of a step-by-step profile creation flow, with separate phone and TV
 * layouts. CreaProfilo lays out the form from ModuloCrea and, on TV only, the avatar beside it.
 * ModuloCrea reads the current step from ProceduraProfilo and shows the name entry, the style
 * choice or the PIN question. It holds no state of its own: each click or text change goes back
 * out through a callback. On TV, focus highlights come from ProceduraProfilo fields (suAvanti,
 * scelta, pinSuNo); the phone branches pass null or false, so nothing is drawn focused there. The
 * style cards combine a framed clickable box, an asset preview and texts, all keyed by position in
 * ProceduraProfilo.SCELTE.
 */
package top.comunicazione.player.android

import androidx.compose.ui.text.style.TextOverflow
import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.semantics
import top.comunicazione.player.core.ProceduraProfilo

// Chiave semantica col percorso dell'immagine di anteprima dello stile.
val ImmagineAsset = SemanticsPropertyKey<String>("ImmagineAsset")

// Avatar del nuovo profilo; il titolo cambia dal passo dello stile in poi.
@Composable
fun AvatarAccanto(
    p: ProceduraProfilo,
    nome: String,
    avatar: String,
    crema: Color
) {
    // The check compares enum ordinals. Steps declared at or after STILE show the profile name,
    // substituted into the {nome} placeholder. Earlier steps show a generic preview line.
    T(
        if (p.passo >= ProceduraProfilo.Passo.STILE) "L'avatar di {nome}".replace("{nome}", nome)
        else "Poi: l'avatar e lo stile",
        26, crema, 700
    )
    Box(
        Modifier.padding(top = 30.tv),
        contentAlignment = Alignment.TopStart
    ) {
        // The avatar is drawn at a fixed size of 260 under a 30 top padding, whatever the current
        // step is.
        AvatarTondo(avatar, 260, nome)
    }
}

// Avviso a tutto schermo: col profilo bambino attivo i contenuti XXX dei profili adulti hanno il PIN 0000.
@Composable
fun AvvisoPinBambino(chiudi: () -> Unit) {
    Box(
        Modifier
            .fillMaxSize()
            .testTag("avviso-pin-bambino"),
        contentAlignment = Alignment.TopStart
    ) {
        // The same chiudi callback goes into both trailing callback slots, so either of them
        // dismisses the notice in the same way.
        Popup(
            "Attenzione, con profilo bambino attivo, abbiamo impostato il PIN " +
                    "0000 sui contenuti XXX dei profili adulti, se abilitati. Modificalo in " +
                    "ciascun profilo.",
            "OK",
            null,
            chiudi,
            chiudi
        )
    }
}

/**
 * Entry screen for creating a profile. It wraps the form in a weighted column so that, on TV, the
 * avatar column takes only the space it needs on the right.
 */
@Composable
fun CreaProfilo(
    applicazione: Applicazione?,
    telefono: Boolean,
    st: ProceduraProfilo,
    nome: String,
    avatar: String,
    primo: Boolean,
    indice: Int,
    suTasto: (Int, Int) -> Unit,
    suNome: (String) -> Unit,
    suAvanti: () -> Unit,
    suScelta: (Int) -> Unit,
    suPin: (Boolean) -> Unit,
    indietro: () -> Unit,
    modifica: Boolean
) {
    TelaModerno(telefono) {
        Row {
            Column(Modifier.weight(1f)) {
                // Arguments pass by position, so indice fills ModuloCrea's lungMax slot. A
                // constant true fills noAvatar, and modifica fills noDisponibile, which decides
                // whether the PIN question offers a No pill.
                ModuloCrea(
                    telefono, st, nome, primo, indice, suTasto, suNome, suAvanti, suScelta, suPin, indietro,
                    Color(0xFFB3B3B3), true, modifica
                )
            }
            // On a phone the avatar column is omitted entirely, and the form's column takes the
            // full width.
            if (!telefono) {
                AvatarAccanto(st, nome, avatar, Color(0xFFB3B3B3))
            }
        }
    }
}

/**
 * Domanda del passo PIN: pillole Sì/No (il No solo se [modifica]) e le note sotto.
 */
@Composable
fun DomandaVuoiPin(
    telefono: Boolean, modifica: Boolean,
    pin: Boolean?, suSi: () -> Unit, suNo: () -> Unit,
    modifier: Modifier = Modifier, primo: Boolean = false, prefisso: String = "nuovo"
) {
    val mutaRgb = Color(0xFFB3B3B3)
    Column(Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(horizontalArrangement = Arrangement.spacedBy(24.tv), verticalAlignment = Alignment.Top) {
            // The highlight is inverted relative to the labels. Sì lights up when pin is false,
            // and No when pin is true. A null pin, as passed on phone, highlights neither. When
            // primo is true, clicks are swallowed and neither callback runs.
            PillolaSiNo("Sì", pin == false, "$prefisso-pin-si", { if (!primo) suSi() })
            // The No pill exists only when modifica is true. Without it the user can only confirm,
            // and the explanation below is shown instead.
            if (modifica) PillolaSiNo("No", pin == true, "$prefisso-pin-no", { if (!primo) suNo() })
        }
        // Senza il No, spiega perché il PIN è obbligatorio.
        if (!modifica) {
            T(
                "Con un profilo bambino nella lista anche questo profilo adulto deve avere il PIN",
                if (telefono) 22 else 24, Color.White, 600,
                Modifier.padding(top = 24.tv).testTag("$prefisso-pin-perche")
            )
        }
        // The top padding drops from 24 to 12 when modifica is false. In that case the explanation
        // line above already carries its own 24 top padding, which keeps the spacing balanced.
        T(
            "Il PIN protegge il profilo o solo i contenuti XXX: lo scegli subito dopo",
            if (telefono) 20 else 22, mutaRgb,
            modifier = Modifier.padding(top = (if (modifica) 24 else 12).tv, bottom = 40.tv).testTag("$prefisso-pin-riga")
        )
    }
}

/** Intestazione: numero del passo e, se richiesta, freccia indietro (mai al passo del nome). */
@Composable
fun IntestazionePasso(
    telefono: Boolean,
    p: ProceduraProfilo,
    mutaRgb: Color,
    modifica: Boolean,
    indietro: () -> Unit
) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The back arrow needs both conditions, so the first step never offers a way back even
        // when modifica is true.
        if (modifica && p.passo != ProceduraProfilo.Passo.NOME) {
            if (telefono) {
                // Spostata a sinistra per allinearla al margine delle schermate telefono.
                TastoIndietroTelefono(
                    Modifier
                        .offset(x = TastoIndietroTelefono.margine() - 28.tv)
                        .padding(end = 16.tv),
                    "nuovo-indietro"
                ) { indietro() }
            } else {
                Box(
                    Modifier
                        .padding(end = 16.tv)
                        .size(56.tvAlto)
                        .clip(CircleShape)
                        .testTag("nuovo-indietro")
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null
                        ) { indietro() },
                    contentAlignment = Alignment.Center
                ) {
                    Icona("\uf060", 26, Color.White)
                }
            }
        }
        // The step number is the enum ordinal plus one. For example, a step with ordinal 2 reads
        // "Passo 3 di 4".
        T(
            "Passo {n} di 4".replace("{n}", (p.passo.ordinal + 1).toString()),
            22, mutaRgb, 700,
            Modifier.testTag("nuovo-passo")
        )
    }
}

/** Modulo del nuovo profilo: contenuto del passo corrente sotto l'intestazione. */
@Composable
fun ModuloCrea(
    telefono: Boolean,
    p: ProceduraProfilo,
    nome: String,
    primo: Boolean,
    lungMax: Int,
    suTasto: (Int, Int) -> Unit,
    suNome: (String) -> Unit,
    suAvanti: () -> Unit,
    suScelta: (Int) -> Unit,
    suPin: (Boolean) -> Unit,
    indietro: () -> Unit,
    mutaRgb: Color,
    noAvatar: Boolean,
    noDisponibile: Boolean
) {
    // The header's back arrow follows noAvatar, not this function's noDisponibile. From CreaProfilo
    // noAvatar is always true, so the arrow appears at every step except NOME.
    IntestazionePasso(telefono, p, mutaRgb, noAvatar, indietro)
        // NOME and AVATAR share the same name-entry layout (the avatar grid opens over it).
        when (p.passo) {
            ProceduraProfilo.Passo.NOME, ProceduraProfilo.Passo.AVATAR -> {
                T(
                    "Come si chiama il nuovo profilo?", if (!telefono) 50 else 40, Color.White, 800,
                    Modifier.padding(top = 8.tv),
                    2
                )
                // On phone the system text field edits the name. On TV the name is only displayed,
                // and letters arrive through the on-screen keyboard via suTasto.
                if (telefono) {
                    // Telefono: campo di testo in linea.
                    Box(
                        Modifier.padding(top = 30.tv, bottom = 14.tv).fillMaxWidth().testTag("nuovo-campo-nome"),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // The fourth argument, lungMax, is passed as the field's length limit.
                        // suFine is a no-op, so finishing input on the keyboard does not advance;
                        // only the Avanti button does.
                        Ordine.CampoInLineaTelefono(
                            nome, "nuovo-nome-campo", lungMax, 24, 48,
                            suCambio = suNome,
                            suFine = {}
                        )
                    }
                } else {
                    // TV: il nome digitato con la barra del cursore, sopra la tastiera a schermo.
                    Row(
                        Modifier.padding(top = 30.tv, bottom = 14.tv).fillMaxWidth().height(60.tv).testTag("nuovo-campo-nome"),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The name is limited to one line with an ellipsis, so a long name cannot
                        // push the cursor bar out of the 60-high row.
                        T(nome, 48, Color.White, 700, Modifier.testTag("nuovo-nome"), 1, TextOverflow.Ellipsis)
                        // Barra del cursore.
                        Box(
                            Modifier
                                .padding(start = 4.tv)
                                .width(3.tv)
                                .height(52.tv)
                                .background(Color.White, RectangleShape)
                        )
                    }
                    // Filo orizzontale sotto il campo.
                    Box(Modifier.fillMaxWidth().height(2.tv).background(Color(0x66FFFFFF), RectangleShape))
                    Spacer(Modifier.height(24.tv))
                    // The keyboard and the Avanti button share one flag. The keyboard is active
                    // exactly when p.suAvanti is false, so only one of the two is shown as focused
                    // at a time.
                    TastieraNostra(p.tastiera, !p.suAvanti, 620, suTasto)
                }
                Row(
                    Modifier.padding(top = 26.tv),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // On phone the button is never drawn as focused, but it still reacts to
                    // clicks.
                    PulsanteCrea(!telefono && p.suAvanti, { suAvanti() })
                }
            }
            ProceduraProfilo.Passo.STILE -> {
                T(
                    "Scegli lo stile", if (telefono) 40 else 50, Color.White, 800,
                    Modifier.padding(top = 8.tv, bottom = 26.tv),
                    2
                )
                // Only the TV passes p.scelta, so no card is highlighted on phone. modale is
                // false, giving the stacked column layout. No indice is passed, so no card shows
                // the current-style check mark.
                SceltaStileTre(telefono, if (!telefono) p.scelta else null, false, suScelta)
                RigaPrimoAdulto(telefono, p)
                Spacer(Modifier.height(40.tv))
            }
            ProceduraProfilo.Passo.PIN -> {
                T(
                    "Vuoi impostare un PIN?", if (telefono) 40 else 50, Color.White, 800,
                    Modifier.padding(top = 8.tv, bottom = 26.tv),
                    2
                )
                // The yes callback sends false and the no callback sends true to suPin. On TV the
                // highlight comes from p.pinSuNo, which matches the inverted mapping inside
                // DomandaVuoiPin.
                DomandaVuoiPin(telefono, noDisponibile, if (!telefono) p.pinSuNo else null, { suPin(false) }, { suPin(true) }, primo = primo)
            }
        }
}

// Pillola Sì/No: col fuoco è bianca piena con testo nero, altrimenti velata con testo bianco.
@Composable
fun PillolaSiNo(testo: String, vivo: Boolean, tag: String, suClick: () -> Unit) {
    // The modifier order matters. clickable comes before padding, so the whole padded pill, not
    // just the text, responds to taps. The tag gains a -fuoco suffix while the pill is
    // highlighted, which lets tests find the focused one.
    Box(
        (if (vivo) Modifier.testTag("$tag-fuoco") else Modifier.testTag(tag)).anello(vivo, 40)
            .clip(forma(40))
            .background(if (vivo) Color.White else Color(0x33FFFFFF), RectangleShape)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) { suClick() }
            .padding(horizontal = 56.tv, vertical = 16.tvAlto),
        contentAlignment = Alignment.Center
    ) { T(testo, 28, if (vivo) Color.Black else Color.White, 700, righe = 1) }
}

// Pulsante 'Avanti': pillola bianca con testo nero; il fuoco si vede dall'anello.
@Composable
fun PulsanteCrea(attivo: Boolean, suClick: () -> Unit) {
    // This follows the same pattern as PillolaSiNo: a focus-dependent test tag, a ring from
    // anello, and padding applied after clickable so the full pill is tappable. Unlike the pills,
    // its background stays white in both states.
    Row(
        (if (attivo) Modifier.testTag("nuovo-avanti-fuoco") else Modifier.testTag("nuovo-avanti")).anello(attivo, 40)
            .clip(forma(40))
            .background(Color.White, RectangleShape)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) { suClick() }
            .padding(horizontal = 30.tv, vertical = 12.tvAlto),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) { T("Avanti", 24, Color.Black, 700, righe = 1) }
}

// Nota sotto la scelta dello stile, mostrata quando lo stile bambino è stato rifiutato.
@Composable
fun RigaPrimoAdulto(telefono: Boolean, p: ProceduraProfilo) {
    // When bambinoRifiutato is false, the function returns before emitting anything, so the note
    // takes no space at all.
    if (!p.bambinoRifiutato) return
    T(
        "Il primo profilo di una lista è un adulto: scegli uno stile per adulti",
        if (telefono) 22 else 24, Color.White, 600,
        Modifier.padding(top = 18.tv).testTag("nuovo-primo-adulto")
    )
}

/**
 * I tre stili (moderno, tradizionale, bambino): in colonna, oppure con [modale] dentro un
 * BoxWithConstraints, affiancati.
 */
@Composable
fun SceltaStileTre(
    telefono: Boolean, scelta: Int?, modale: Boolean, suScelta: (Int) -> Unit,
    modifier: Modifier = Modifier, indice: Int? = null, prefisso: String = "nuovo"
) {
    val mutaRgb = Color(0xFFB3B3B3)
    // nomi and comodita are indexed by each i from SCELTE, so they need at least as many entries
    // as SCELTE has. Their order must also match SCELTE's order.
    val nomi = listOf("Stile Moderno", "Stile tradizionale", "Bambino")
    val comodita = listOf(
        "La Home a righe di locandine: Continua a guardare, novità e consigli",
        "L'app di sempre: TV in diretta, Film e Serie in tessere",
        "Solo le categorie per bambini, senza PIN e senza contenuti per adulti"
    )
    if (!modale) {
        Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(20.tv)) {
            // In the non-modal layout each card spans the full width, with the texts above the
            // preview. The modal layout below reverses this order and uses the compact title size.
            repeat(ProceduraProfilo.SCELTE.size) { i ->
                SceltaStileTreRiquadro(scelta, prefisso, suScelta, i, Modifier.fillMaxWidth()) { chiave ->
                    Column {
                        SceltaStileTreScritte(comodita, telefono, mutaRgb, prefisso, nomi, indice, i, chiave, false)
                        SceltaStileTreAnteprima(telefono, prefisso, nomi, i, chiave, Modifier.fillMaxWidth())
                    }
                }
            }
        }
    } else {
        // In the modal layout, equal weights give the cards equal widths side by side, whatever
        // their text lengths.
        BoxWithConstraints(modifier.fillMaxWidth()) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(20.tv)) {
                repeat(ProceduraProfilo.SCELTE.size) { i ->
                    SceltaStileTreRiquadro(scelta, prefisso, suScelta, i, Modifier.weight(1f)) { chiave ->
                        Column {
                            SceltaStileTreAnteprima(telefono, prefisso, nomi, i, chiave, Modifier.fillMaxWidth())
                            SceltaStileTreScritte(comodita, telefono, mutaRgb, prefisso, nomi, indice, i, chiave, true)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shared frame for one style card. It turns the position i into its SCELTE key, then hands that
 * key to the content so nested test tags and asset tags use the same name.
 */
@Composable
internal fun SceltaStileTreRiquadro(
    scelta: Int?, prefisso: String, suScelta: (Int) -> Unit, i: Int,
    riempimento: Modifier,
    contenuto: @Composable (String) -> Unit
) {
    val chiave = ProceduraProfilo.SCELTE[i]
    // A null scelta never equals an index, so no card is focused. Only one card can match at a
    // time.
    val fuoco = scelta == i
    Box(
        riempimento.testTag(if (fuoco) "$prefisso-scelta-$chiave-fuoco" else "$prefisso-scelta-$chiave").anello(fuoco, 18)
            .clip(forma(18))
            .background(Color(if (fuoco) 0x4DFFFFFF else 0x29FFFFFF), RectangleShape)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) { suScelta(i) }
            .padding(horizontal = 20.tv, vertical = 20.tv),
        contentAlignment = Alignment.TopStart
    ) { contenuto(chiave) }
}

// Anteprima dello stile, caricata dagli asset; se l'immagine manca resta il riquadro vuoto.
@Composable
internal fun SceltaStileTreAnteprima(
    telefono: Boolean,
    prefisso: String,
    nomi: List<String>,
    i: Int,
    chiave: String,
    modifier: Modifier
) {
    // Index 0 maps to the modern preview and 2 to the child preview. Every other index, including
    // 1, falls to the classic image. The phone and TV variants differ only in the file prefix.
    val percorso = when (i) {
        0 -> if (telefono) "stile/tel-moderno.webp" else "stile/tv-moderno.webp"
        2 -> if (telefono) "stile/tel-bambino.webp" else "stile/tv-bambino.webp"
        else -> if (telefono) "stile/tel-classico.webp" else "stile/tv-classico.webp"
    }
    val context = LocalContext.current
    // remember is keyed on percorso only, so the image is decoded once per path rather than on
    // every recomposition.
    val immagine = remember(percorso) {
        try {
            // A missing asset throws, and the exception is turned into null. A stream
            // BitmapFactory cannot decode also returns null, and the safe call passes that
            // through. Either way the card shows an empty framed box.
            context.assets.open(percorso).use { BitmapFactory.decodeStream(it) }?.asImageBitmap()
        } catch (e: Exception) {
            null
        }
    }
    // The asset path is exposed through the ImmagineAsset semantics key. This lets tests check
    // which file a card requests even when no bitmap loaded.
    Box(
        modifier
            .testTag("$prefisso-scelta-immagine-$chiave")
            .semantics { this[ImmagineAsset] = percorso }
            .clip(forma(10))
            .border(1.tv, Color(0x44FFFFFF), forma(10))
            .background(Color(0x22000000), RectangleShape),
        contentAlignment = Alignment.Center
    ) {
        if (immagine != null) {
            Image(
                immagine, nomi[i],
                Modifier.fillMaxSize().padding(4.tv),
                contentScale = ContentScale.Fit
            )
        }
    }
}

// Titolo dello stile (con la spunta se è quello attuale) e la sua spiegazione.
@Composable
internal fun SceltaStileTreScritte(
    comodita: List<String>,
    telefono: Boolean,
    mutaRgb: Color,
    prefisso: String,
    nomi: List<String>,
    indice: Int?,
    i: Int,
    chiave: String,
    compatto: Boolean
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The title size depends on the layout. The compact modal layout uses 32 on any device.
        // Otherwise phone uses 30 and TV uses 34. With fill set to false, the title shrinks to
        // leave room for the check mark without stretching across the row.
        T(nomi[i], if (compatto) 32 else if (telefono) 30 else 34, Color.White, 800, Modifier.weight(1f, fill = false))
        // The check mark appears only when indice is non-null and equals this card's position,
        // marking the style already in use.
        if (indice != null && indice == i) {
            Box(Modifier.padding(start = 12.tv).testTag("$prefisso-scelta-$chiave-attuale")) {
                Icona("\uf00c", if (telefono) 22 else 28, Colori.oro)
            }
        }
    }
    T(
        comodita[i], if (telefono) 20 else 22, mutaRgb,
        modifier = Modifier.padding(top = 6.tv).testTag("$prefisso-scelta-spiega-$chiave")
    )
}
