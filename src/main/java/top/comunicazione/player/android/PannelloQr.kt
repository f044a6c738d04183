package top.comunicazione.player.android

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import top.comunicazione.player.core.DeviceLinkPoller
import top.comunicazione.player.core.Vod

/** Il tag di prova di [tag], tolto alla copia del pannello che serve solo a misurare. */
fun Modifier.etichettaQr(tag: String, soloMisura: Boolean): Modifier = if (soloMisura) this else testTag(tag)

/**
 * Il pannello dell'accesso col telefono: l'invito su una riga, il QR dell'indirizzo di [qr] e il
 * codice scritto sotto; con [conIndirizzo] anche l'indirizzo da aprire a mano. [lato] è il lato del
 * QR, [margine] lo spazio lasciato sopra (la freccia indietro). Con [soloMisura] il pannello occupa
 * il suo posto senza disegnare nulla.
 */
@Composable
fun PannelloQr(
    qr: DeviceLinkPoller?,
    modifier: Modifier? = null,
    conIndirizzo: Boolean = true,
    lato: Dp? = null,
    animato: Boolean = true,
    margine: Dp = 0.dp,
    soloMisura: Boolean = false,
) {
    Column((modifier ?: Modifier).padding(top = margine), horizontalAlignment = Alignment.CenterHorizontally) {
        TUnaRiga("Inquadra il codice QR con il telefono", Color.White, Modifier.fillMaxWidth(), soloMisura)
        Spacer(Modifier.height(16.tv))
        val indirizzo = qr?.url
        val quadro = Modifier.size(lato ?: 300.tv).etichettaQr("codice-qr", soloMisura)
        // The size comes from the modifier: DisegnoQr's own side (0) gives way to it.
        if (indirizzo == null || soloMisura) Box(quadro) else DisegnoQr(0, quadro, indirizzo, animato)
        qr?.codice?.let {
            TQr(soloMisura, Vod.aVideo(it), 44, Colori.oro, 700, Modifier.padding(top = 16.tv).etichettaQr("codice-tv", soloMisura))
        }
        if (conIndirizzo && indirizzo != null) {
            TQr(soloMisura, indirizzo, 18, Colori.grigio, modifier = Modifier.padding(top = 8.tv), maxLines = 2, textAlign = TextAlign.Center)
        }
    }
}

/** Un testo del pannello QR; con [soloMisura] ne occupa solo il posto. */
@Composable
fun TQr(
    soloMisura: Boolean,
    testo: String,
    sp: Int,
    colore: Color,
    peso: Int = 400,
    modifier: Modifier? = null,
    maxLines: Int = Int.MAX_VALUE,
    textAlign: TextAlign? = null,
    spaziatura: Int = 0,
    maiuscolo: Boolean = false,
) {
    if (soloMisura) MisuraTesto(testo, sp, peso, modifier, maxLines, textAlign ?: TextAlign.Start, true)
    else T(testo, sp, colore, peso, modifier ?: Modifier, maxLines, allineamento = textAlign, spaziatura = spaziatura, maiuscolo = maiuscolo)
}

/**
 * Il posto che [testo] (Poppins, [sp] scalati, peso [peso], al più [maxRighe] righe) prende nella
 * larghezza disponibile, senza disegnarlo: la copia [soloMisura] del pannello.
 */
@Composable
fun MisuraTesto(testo: String, sp: Int, peso: Int, modifier: Modifier?, maxRighe: Int, allineamento: TextAlign, soloMisura: Boolean) {
    val corpo = with(LocalDensity.current) { (sp * LocalScala.current).dp.toSp() }
    val stile = TextStyle(fontSize = corpo, fontWeight = FontWeight(peso), fontFamily = Poppins, textAlign = allineamento)
    Layout({}, modifier ?: Modifier, PaginaQrKtMisuraTestoPolicy(rememberTextMeasurer(), testo, stile, maxRighe))
}

/** [testo] su una riga, col font più grande (da 34 in giù) che entra nella larghezza. */
@Composable
fun TUnaRiga(testo: String, colore: Color, modifier: Modifier?, soloMisura: Boolean) {
    val densita = LocalDensity.current
    val scala = LocalScala.current
    val misuratore = rememberTextMeasurer()
    BoxWithConstraints(modifier ?: Modifier, contentAlignment = Alignment.Center) {
        PaginaQrKtTUnaRigaLambda(densita, testo, scala, soloMisura, colore, misuratore)(this)
    }
}

/** La freccia indietro in alto a sinistra delle pagine d'accesso; [luce] la fa bianca (stile moderno). */
@Composable
fun FrecciaAccesso(luce: Boolean, azione: (() -> Unit)?) {
    Box(
        Modifier.padding(8.dp).size(48.dp).testTag("accesso-indietro").clickable(azione != null) { azione?.invoke() },
        contentAlignment = Alignment.Center,
    ) {
        Icona("\uf060", 24, if (luce) Color.White else Colori.grigio)
    }
}
