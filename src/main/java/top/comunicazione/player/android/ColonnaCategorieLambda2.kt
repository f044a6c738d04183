/*
 * One composable lambda with two bodies, picked by the classId that each secondary constructor
 * fixes; the untyped fields are reused per body and cast back inside invoke. Body 0 expects a
 * BoxWithConstraintsScope, works out the touch row height and fills a LazyColumn with
 * ColonnaCategorieLambda0. Body 1 expects an ImmagineRigo and draws a card image: a blurred poster
 * for the SFOCATA source, otherwise a plain Immagine or an animated BackdropProporzionato. When a
 * SchedaSopra is given, each drawn frame is stored as a new FotogrammaRigo in fotogrammi[0].
 */
package top.comunicazione.player.android

import android.graphics.Bitmap
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.dp
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.ColonneStato
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.UsoImmagine
import com.lelegiptv.leleg_iptv.R

// Due corpi: 0 = colonna delle categorie, altrimenti immagine della scheda.
internal class ColonnaCategorieLambda2 private constructor(
    private val classId: Int,
    private val ls: Any?,
    private val voci: Any?,
    private val stato: Any?,
    private val suTap: Any?,
    private val touch: Boolean,
    private val fuocoSospeso: Boolean,
) : @Composable (Any?) -> Unit {
    /**
     * Image body: sopra goes into ls, fotogrammi into voci, titolo into stato and fotogramma into
     * suTap.
     */
    constructor(
        sopra: SchedaSopra?,
        fotogrammi: Array<FotogrammaRigo>,
        titolo: Titolo,
        fotogramma: FotogrammaRigo,
        touch: Boolean,
        fuocoSospeso: Boolean,
    ) : this(1, sopra, fotogrammi, titolo, fotogramma, touch, fuocoSospeso)

    /**
     * Category body: the list state, entries, column state and tap callback fill ls, voci, stato
     * and suTap.
     */
    constructor(
        touch: Boolean,
        ls: LazyListState,
        voci: List<Categoria>,
        stato: ColonneStato,
        fuocoSospeso: Boolean,
        suTap: (Int) -> Unit,
    ) : this(0, ls, voci, stato, suTap, touch, fuocoSospeso)

    @Composable
    override fun invoke(p1: Any?) {
        // Each cast below matches what the chosen constructor stored, and a p1 of the wrong type
        // for the body throws ClassCastException.
        when (classId) {
            0 -> {
                val box = p1 as BoxWithConstraintsScope

                // Eight rows share the height left after subtracting 20.tv; for example, 340.dp
                // left gives 42.5.dp per row.
                val rigaDp = if (touch) {
                    (box.maxHeight - 20.tv) / 8
                } else {
                    // Unused on the remote, since ColonnaCategorieLambda0 sets the row height only
                    // in touch mode.
                    0.dp
                }

                (androidx.compose.foundation.lazy.LazyColumn(
                    Modifier.fillMaxSize(),
                    state = (ls as LazyListState),
                    content = (voci as List<Categoria>).let { voci ->
                        (stato as ColonneStato).let { stato ->
                            (suTap as (Int) -> Unit).let { suTap ->
                                ColonnaCategorieLambda0(
                                    voci,
                                    stato,
                                    touch,
                                    fuocoSospeso,
                                    suTap,
                                    rigaDp,
                                )
                            }
                        }
                    },
                ))
            }

            else -> {
                val slot = p1 as ImmagineRigo
                // Null when no SchedaSopra was given; otherwise a callback that replaces
                // fotogrammi[0] with the bitmap, rect, float and flag it receives, tagged with
                // this slot.
                val apriScheda = (ls as SchedaSopra?)?.let { arg: SchedaSopra? ->
                    val fotogrammi = voci as Array<FotogrammaRigo>
                    { b: Bitmap?, r: Rect, a: Float, f: Boolean -> fotogrammi[0] = FotogrammaRigo(slot, b, r, a, f) }
                }
                val scheda = stato as Titolo
                when (slot.fonte) {
                    // The callback already has the (Bitmap?, Rect, Float, Boolean) shape, so it is
                    // passed on unchanged.
                    HeroModerno.Fonte.SFOCATA -> LocandinaSfocata(
                        locandina = scheda.locandina,
                        alt = scheda.nome,
                        scurimento = 0.25f,
                        rigo = suTap as FotogrammaRigo,
                        disegna = apriScheda,
                    )

                    else -> {
                        // With focus suspended, a plain image with the noimagefound placeholder is
                        // drawn and no frame is reported.
                        if (fuocoSospeso) {
                            Immagine(
                                url = slot.indirizzo,
                                descrizione = scheda.nome,
                                segnaposto = R.drawable.noimagefound,
                                uso = UsoImmagine.SCHEDA,
                            )
                        } else {
                            // Its content callback supplies a size instead of a rect, so the
                            // adapter builds one at the origin: a 1280×720 size gives Rect(0, 0,
                            // 1280, 720).
                            BackdropProporzionato(
                                indirizzo = slot.indirizzo,
                                alt = scheda.nome,
                                immagine = UsoImmagine.HERO,
                                tag = "scheda-immagine",
                                animato = true,
                                rigo = suTap as FotogrammaRigo,
                                contenuto = apriScheda?.let { d -> { b, a, f, m -> d(b, Rect(0f, 0f, m.width.toFloat(), m.height.toFloat()), a, f) } },
                            )
                        }
                    }
                }
            }
        }
    }
}
