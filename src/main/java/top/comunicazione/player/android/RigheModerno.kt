package top.comunicazione.player.android

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import com.lelegiptv.leleg_iptv.R
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.Generi
import androidx.compose.ui.unit.Dp
import top.comunicazione.player.core.Etichette
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.Titolo

/** I pezzi comuni alle righe della home moderna. */

/** Quante volte si è composta ogni parte della home, per chiave (diagnosi). */
val misureComposte = HashMap<String, Int>()

@Composable
fun contaMisure(chiave: String) {
    SideEffect { misureComposte[chiave] = (misureComposte[chiave] ?: 0) + 1 }
}

/** La riga [indice] è accesa: fuoco sulle righe, su questa, e non in modo [compatto] (tocco). */
@Composable
fun rigaAccesa(stato: HomeStato, indice: Int, compatto: Boolean): State<Boolean> =
    remember(stato, indice, compatto) { derivedStateOf(RigaAttiva(compatto, stato, indice)) }

/** Il titolo di una riga: bianco se accesa, grigio altrimenti. */
fun coloreTitoloRiga(accesa: State<Boolean>): Color = if (accesa.value) Color.White else Color(0xFFB3B3B3)

/** La colonna a fuoco della riga [indice], letta senza legare la composizione ai suoi cambi. */
fun colonnaSenzaLeggere(stato: HomeStato, indice: Int): Int =
    Snapshot.withoutReadObservation { stato.colonna(indice) }

/** La cella [colonna] della riga [riga] ha il fuoco. */
fun aFuocoNellaRiga(stato: HomeStato, riga: Int, colonna: Int): Boolean =
    stato.zona == HomeStato.Zona.RIGHE && stato.riga == riga && stato.colonna(riga) == colonna

/** I titoli di una riga: i suoi, o quelli caricati a parte per il suo id. */
fun titoliDi(caricate: Map<String, List<Titolo>>, riga: RigheHome.Riga): List<Titolo>? =
    riga.titoli ?: caricate[riga.id]

/** Il titolo di una riga. */
@Composable
fun TDisegno(
    testo: String,
    dimensione: Int,
    colore: Color,
    peso: Int,
    modifier: Modifier,
    righe: Int,
    overflow: TextOverflow = TextOverflow.Clip,
) = T(testo, dimensione, colore, peso, modifier, righe, overflow)

/** La cella «Vedi tutto» in fondo a una riga, larga [larga] e alta [alta]. */
@Composable
fun PillolaTutto(larga: Int, alta: Int, fuoco: Boolean, suTap: () -> Unit) {
    Column(
        Modifier.width(larga.tv).height(alta.tv).anello(fuoco, 10).clip(forma(10))
            .background(if (fuoco) Color.White else Color(0xFF2B2B2B))
            .testTag(if (fuoco) "home-tutto-fuoco" else "home-tutto")
            .clickable(remember { MutableInteractionSource() }, null) { suTap() },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        val colore = if (fuoco) Color.Black else Color.White
        Icona("\uf061", 28, colore)
        T("Vedi tutto", 20, colore, 700, Modifier.padding(top = 10.tv), 1)
    }
}

/** Il numero in classifica sopra una tessera, alto [altezza] (in unità tv). */
@Composable
fun NumeroTop(numero: Int, altezza: Float, modifier: Modifier) {
    NumeroTop10Dp(numero, (altezza * 0.6f * numero.toString().length).tv, altezza.tv, { 0f }, modifier, false)
}

/** Una tessera del carosello Top 10: la più vicina alla posizione di scorrimento si ingrandisce. */
@Composable
internal fun TesseraTop10(
    t: Titolo,
    numero: Int,
    etichetta: Etichette.Etichetta?,
    in4k: Boolean,
    larghezza: Dp,
    altezza: Dp,
    distanza: () -> Float,
    suTap: () -> Unit,
) {
    TesseraModerno(
        t, TessereModerno.Forma.LARGA_16_9, false, false, true,
        Modifier.height(altezza),
        scala = { 1f + 0.06f * (1f - Math.abs(distanza())).coerceIn(0f, 1f) },
        numeroTop = numero,
        etichetta = etichetta,
        larghezza = (larghezza.value / LocalScala.current).toInt(),
        sopra = { if (in4k) Badge4K(Modifier.align(Alignment.TopEnd).padding(6.tv)) },
        suTap = suTap,
    )
}

/** La riga «Sfoglia per genere»: un cerchio per genere; un tocco apre il genere in posizione. */
@Composable
internal fun RigaSfoglia(
    riga: RigheHome.Riga,
    indiceRiga: Int,
    stato: HomeStato,
    compatto: Boolean,
    bdGeneri: Map<String, String?>,
    chiedi: (String, String) -> Unit,
    apri: (Int) -> Unit,
) {
    val lato = SfogliaGeneri.lato(compatto)
    val attiva = !compatto && stato.zona == HomeStato.Zona.RIGHE && stato.riga == indiceRiga
    val suTapOra = remember { mutableStateOf(apri) }.also { it.value = apri }
    val bordo = (if (compatto) 24 else 60).tv
    Column(Modifier.fillMaxWidth().padding(top = 18.tv).testTag("home-riga-${riga.id}")) {
        TDisegno(riga.titolo, if (compatto) 30 else 32, coloreTitoloRiga(rigaAccesa(stato, indiceRiga, compatto)), 700,
            Modifier.padding(start = bordo + rientroMenu(), bottom = 10.tv), 1)
        val statoLista = ricordaLista(riga.id, if (compatto) 0 else colonnaSenzaLeggere(stato, indiceRiga), if (compatto) 0 else 3)
        if (!compatto) SeguiIlFuoco(statoLista, attiva, riga.generi.isNotEmpty(), { stato.colonna(indiceRiga) })
        LazyRow(
            Modifier.fillMaxWidth().height((lato + 86).tv),
            state = statoLista,
            contentPadding = PaddingValues(start = bordo + rientroMenu(), end = bordo),
            horizontalArrangement = Arrangement.spacedBy(34.tv),
        ) {
            cerchiRigaSfoglia(riga.generi, compatto, stato, indiceRiga, lato, bdGeneri, chiedi, suTapOra)
        }
    }
}

/** Il cerchio di un genere con la sua immagine; senza immagine la si chiede con [chiedi]. */
@Composable
internal fun CerchioGenere(
    sez: String,
    cat: Categoria,
    lato: Int,
    aFuoco: Boolean,
    locandina: String?,
    chiedi: (String, String) -> Unit,
    alTap: () -> Unit,
) {
    if (locandina == null) LaunchedEffect(sez, cat.id) { chiedi(sez, cat.id) }
    Column(
        Modifier.width(lato.tv).testTag(if (aFuoco) "home-fuoco-genere" else "home-genere")
            .clickable(remember { MutableInteractionSource() }, null) { alTap() },
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(Modifier.size(lato.tv).zoomFuoco(1.08f, aFuoco).anello(aFuoco, lato / 2).clip(CircleShape).background(SfogliaGeneri.fondoTutti)) {
            if (locandina != null) Immagine(locandina, cat.nome, R.drawable.noimagefound)
        }
        T(Generi.nomePulito(cat.nome), 22, if (aFuoco) Color.White else Color(0xFFB3B3B3), 600,
            Modifier.padding(top = 12.tv), 2, TextOverflow.Ellipsis, TextAlign.Center)
    }
}

/** Un genere della riga dei generi del server, col cerchio della sua grafica. */
@Composable
internal fun SezioneGenere(
    tag: Pair<String, Categoria>,
    dimensione: Int,
    stato: HomeStato,
    indiceRiga: Int,
    indice: Int,
    compatto: Boolean,
    caricabile: String?,
    scatta: () -> Unit,
) = CerchioGenere(tag.first, tag.second, dimensione, !compatto && aFuocoNellaRiga(stato, indiceRiga, indice), caricabile, { _, _ -> }, scatta)

/** L'etichetta del tipo di un titolo nelle righe miste: «Serie» o «Film». */
@Composable
fun BadgeTipo(serie: Boolean, modifier: Modifier?) {
    Box((modifier ?: Modifier).clip(forma(4)).background(Color(0xD93A3A3A)).padding(horizontal = 6.tv, vertical = 1.tv)
        .testTag(if (serie) "badge-serie" else "badge-film")) {
        T(if (serie) "Serie" else "Film", 14, Color.White, 800, righe = 1)
    }
}
