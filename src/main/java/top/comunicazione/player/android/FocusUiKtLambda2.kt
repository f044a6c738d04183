/*
 * Packs many small one-argument callbacks into a single function object. Each instance holds two
 * captured values and a selector. invoke casts both captures and the argument to the types that
 * branch expects, then runs only that branch. No value is checked before its cast, so a capture or
 * argument of the wrong type fails with ClassCastException at call time. Branches that build,
 * filter or transform data (Playlist, Scaricato, extras maps, lists, booleans, strings) return
 * that result; the rest return Unit.
 */
package top.comunicazione.player.android

import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.core.util.Pools
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import top.comunicazione.player.android.Ordine.paginaCampionatiVaiVoce
import top.comunicazione.player.core.Attivazione
import top.comunicazione.player.core.Canale
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.CercaGuida
import top.comunicazione.player.core.Deposito
import top.comunicazione.player.core.Filtro
import top.comunicazione.player.core.GeneriTmdb
import top.comunicazione.player.core.GuidaElenco
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.Parentale
import top.comunicazione.player.core.Playlist
import top.comunicazione.player.core.Portabilita
import top.comunicazione.player.core.Profili
import top.comunicazione.player.core.QuadriScheda
import top.comunicazione.player.core.Scaricato
import top.comunicazione.player.core.SerieScheda
import top.comunicazione.player.core.SfondoScheda
import top.comunicazione.player.core.Sincronia
import top.comunicazione.player.core.SquadraSopraStato
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Versione

// One class for several one-argument lambdas; classId picks the body.
class FocusUiKtLambda2(
    private val firstCapture: Any?,
    private val classId: Int,
    private val secondCapture: Any?,
) : (Any?) -> Any? {
    /**
     * Branches 0, 1, 3, 14 and 20 ignore p1 and work only from the two captures.
     */
    override fun invoke(p1: Any?): Any? {
        return when (classId) {
            0 -> {
                val dialogo = MainActivity.Dialogo(FocusUiKtLambda0(2, secondCapture as MutableState<Any?>))
                val mainActivity = firstCapture as MainActivity?
                mainActivity?.dialoghi?.add(dialogo)
                // A null activity skips the add, but the dialog is still passed on, so the
                // returned value comes from PopupBaseDisposeEffect in both cases.
                PopupBaseDisposeEffect(mainActivity, dialogo, 0)
            }
            // Releases the captured Mutex with no owner token; kotlinx Mutex throws
            // IllegalStateException if it is not locked at this point.
            1 -> {
                (firstCapture as Mutex).unlock(null)
                Unit
            }
            2 -> {
                val playlist = p1 as Playlist
                // Map plus builds a new map and replaces any entry with the same key; copy leaves
                // the incoming playlist unchanged.
                playlist.copy(extra = playlist.extra + Pair(firstCapture as String, secondCapture))
            }
            3 -> {
                (secondCapture as () -> Unit).invoke()
                Unit
            }
            4 -> {
                // The captured string goes first and the typed text second.
                val testo = p1 as String
                (firstCapture as (String, String) -> Unit).invoke(secondCapture as String, testo)
                Unit
            }
            5 -> {
                // Draws the image across x..x+w and 0..h, then darkens it with 66% black, then
                // adds either fade only when its width is positive.
                val drawScope = p1 as DrawScope
                val rettangolo = firstCapture as SfondoScheda.Rettangolo
                val x = rettangolo.x
                val topLeft = Offset(x.toFloat(), 0f)
                val w = rettangolo.w
                val h = rettangolo.h
                val size = Size(w.toFloat(), h.toFloat())
                drawScope.drawImage(
                    secondCapture as ImageBitmap,
                    dstOffset = IntOffset(x, 0),
                    dstSize = IntSize(w, h)
                )
                drawScope.drawRect(Color.Black.copy(alpha = 0.66f), topLeft, size)
                val sfumaSinistra = rettangolo.sfumaSinistra
                // Fades from black at x to clear at x+sfumaSinistra. For example, x=100 and
                // sfumaSinistra=40 fade out by 140. The gradient clamps to transparent beyond that
                // point, so the rest of the box gets no extra tint.
                if (sfumaSinistra > 0) {
                    drawScope.drawRect(
                        Brush.horizontalGradient(
                            listOf(Color.Black, Color.Transparent),
                            startX = x.toFloat(),
                            endX = (sfumaSinistra + x).toFloat()
                        ),
                        topLeft,
                        size
                    )
                }
                val sfumaBasso = rettangolo.sfumaBasso
                // This gradient runs upward: black at startY=h, clear at h-sfumaBasso. With h=300
                // and sfumaBasso=80, black sits on the bottom edge and is gone by y=220.
                if (sfumaBasso > 0) {
                    drawScope.drawRect(
                        Brush.verticalGradient(
                            listOf(Color.Black, Color.Transparent),
                            startY = h.toFloat(),
                            endY = (h - sfumaBasso).toFloat()
                        ),
                        topLeft,
                        size
                    )
                }
                Unit
            }
            6 -> {
                val voce = p1 as HomeStato.Voce
                (firstCapture as SquadraSopraStato).chiudi()
                // The overlay is closed before the entry is handed to paginaCampionatiVaiVoce.
                paginaCampionatiVaiVoce(secondCapture as Applicazione, voce)
                Unit
            }
            7 -> {
                val playlist = p1 as Playlist
                val extra = playlist.extra
                val poolSize = firstCapture as Int
                // Reads the field map for the captured Int from extra, lets the captured transform
                // edit it, and writes it back through Profili.conCampi. The transform must return
                // a Map<String, Any?>.
                val campi = Profili.campi(poolSize, extra)
                playlist.copy(
                    extra = Profili.conCampi(
                        extra,
                        poolSize,
                        (secondCapture as (Any?) -> Any?).invoke(campi) as Map<String, Any?>
                    )
                )
            }
            8 -> {
                val semantics = p1 as SemanticsConfiguration
                // Builds the cell id as epg:<variante id>:<inizio>; for example, id 7 and inizio
                // 1200 give "epg:7:1200".
                semantics.set(
                    IdCella,
                    "epg:" + (firstCapture as CercaGuida.Scelta).variante.id + ":" + (secondCapture as CercaGuida.Programma).inizio
                )
                Unit
            }
            9 -> {
                val indice = p1 as Int
                val stato = firstCapture as SerieScheda.Stato
                // getOrNull turns an out-of-range index into null: the dropdown still closes and
                // the season stays. Re-picking the current season keeps indiceEpisodio; only a
                // different season resets it to 0.
                val stagione = stato.stagioniOrdinate.getOrNull(indice)
                stato.tendina = false
                if (stagione != null && stagione != stato.stagione) {
                    stato.stagione = stagione
                    stato.indiceEpisodio = 0
                }
                val contatore = secondCapture as MutableIntState
                // The counter goes up on every pick, including picks that changed nothing.
                contatore.intValue = contatore.intValue + 1
                Unit
            }
            10 -> {
                val conferma = p1 as Boolean
                (secondCapture as MutableState<Any?>).value = null
                if (conferma) {
                    (firstCapture as () -> Unit).invoke()
                }
                Unit
            }
            11 -> {
                // True only if the captured predicate accepts the text and the text is not already
                // in the collection. A valid name that is already present returns false.
                val testo = p1 as String
                (firstCapture as (String) -> Boolean).invoke(testo) &&
                    !(secondCapture as Iterable<String>).contains(testo)
            }
            12 -> {
                val consegna = p1 as Attivazione.Consegna
                val objectRef = secondCapture as Ref.ObjectRef<Attivazione.Veloce?>
                // The attempt number is the held Veloce's failure count plus one, or 1 when none
                // is held.
                val tentativo = (objectRef.element?.falliti ?: 0) + 1
                // objectRef.element is read when the callback fires, not now, so the outcome goes
                // to whichever Veloce is current then. A null motivo becomes empty text.
                val richiamo = { riuscita: Boolean, motivo: String? -> objectRef.element?.esitoAccesso(motivo ?: "", riuscita); Unit }
                val applicazione = firstCapture as Applicazione
                // The delivery runs as a coroutine on the application's scope, so this branch
                // returns before it completes.
                applicazione.scope.launch(
                    block = { applicazione.consegnaDalCodice(tentativo, consegna, richiamo) }
                )
                Unit
            }
            13 -> {
                val da = p1 as String
                // Logs the step with the argument under key "da", then brings the Veloce to the
                // front only if one exists.
                val map = mapOf(Pair("da", da))
                (firstCapture as Applicazione).passoAttivazione("codice usato", map)
                (secondCapture as Attivazione.Veloce?)?.primoPiano()
                Unit
            }
            14 -> {
                // The bound reference keeps this Centri instance alive for as long as
                // colonnaArrivo holds it.
                val centri = secondCapture as RighePiuCercati.Centri
                (firstCapture as HomeStato).colonnaArrivo = centri::arrivo
                // An empty onDispose: the class captures nothing to undo.
                object : DisposableEffectResult { override fun dispose() {} }
            }
            15 -> {
                // The captured action always runs before the value reaches the second callback.
                val valore = p1 as Boolean
                (firstCapture as () -> Unit).invoke()
                (secondCapture as (Boolean) -> Unit).invoke(valore)
                Unit
            }
            16 -> {
                val versione = p1 as Versione?
                var titolo = firstCapture as Titolo
                // A null version, or one with the title's own id, keeps the captured title.
                // Otherwise the download targets the title with that version applied.
                if (versione != null && versione.id != titolo.id) {
                    titolo = titolo.conVersione(versione)
                }
                val applicazione = secondCapture as Applicazione
                // The log entry carries the final title's id, after any version switch.
                applicazione.azione("scheda", "scarica " + titolo.id)
                applicazione.scarica.chiedi(titolo, null, emptyMap())
                Unit
            }
            17 -> {
                val semantics = p1 as SemanticsConfiguration
                // The zoom fraction is computed once, while semantics are built, by running
                // UiKtLambda42 with selector 4 over the sheet and animation.
                semantics.set(
                    FrazioneZoom,
                    UiKtLambda42(firstCapture as SchedaSopra, 4, secondCapture as Animatable<*, *>)() as Float
                )
                Unit
            }
            18 -> {
                val voce = p1 as HomeStato.Voce
                (secondCapture as SchedaSopra?)?.stato?.chiudi()
                // The sheet, if present, is closed before navigation, which is tagged "scheda".
                vaiVoce(firstCapture as Applicazione, voce, "scheda")
                Unit
            }
            19 -> {
                val indice = p1 as Int
                val scheda = firstCapture as QuadriScheda
                // Clamps to 0..linguette-1, so 5 with 3 tabs becomes 2. With zero tabs the range
                // is empty and coerceIn throws.
                scheda.linguetta = indice.coerceIn(0, scheda.linguette - 1)
                schedaTelefonoScattaA(
                    scheda,
                    secondCapture as MutableState<Int>,
                    QuadriScheda.Quadro.INFERIORE
                )
                Unit
            }
            // Uses the request's genere only when the page has no nome.
            20 -> {
                (firstCapture as GeneriTmdb.Pagina).nome ?: (secondCapture as VisualizzaTutto.Richiesta).genere
            }
            21 -> {
                // Accepts a non-adult category when some bambini entry matches. The key's part
                // before '|' must equal the captured string, and the value must not be adult. Then
                // either the part after '|' equals the category id, or the value equals the name
                // ignoring case and outer spaces. For example, "pl1|42" -> "Cartoni" matches id 42
                // or a category named " cartoni " in pl1.
                val categoria = p1 as Categoria
                val result = firstCapture as Filtro
                val nome = categoria.nome
                var trovata = false
                if (!Parentale.eCategoriaAdulta(nome)) {
                    // Each entry is "playlist|categoria" -> category name
                    for (pair in result.bambini) {
                        val first = pair.first
                        val second = pair.second
                        if (first.substringBefore('|') == secondCapture as String &&
                            !Parentale.eCategoriaAdulta(second) &&
                            (first.substringAfter('|') == categoria.id ||
                                (second.isNotBlank() && second.trim().equals(nome.trim(), ignoreCase = true)))
                        ) {
                            trovata = true
                            // One match is enough, so the scan stops here.
                            break
                        }
                    }
                }
                trovata
            }
            22 -> {
                val scaricato = p1 as Scaricato
                // Moves the record under the storage's chiave. Records in state "finito" keep
                // their scaricati; all others take the captured Long.
                scaricato.copy(
                    cartella = (firstCapture as Deposito).chiave,
                    scaricati = if (scaricato.stato == "finito") scaricato.scaricati else secondCapture as Long
                )
            }
            23 -> {
                val id = p1 as String
                val elenco = firstCapture as GuidaElenco
                // "tendenza" returns the prepared list as is. Any other id is resolved through the
                // captured function, with channels whose nome counts as a separator removed.
                if (id == "tendenza") {
                    elenco.tendenza
                } else {
                    (secondCapture as (String) -> Iterable<Canale>).invoke(id)
                        .filterNot { canale -> elenco.separatore(canale.nome) }
                }
            }
            24 -> {
                val extra = p1 as Map<String, Any?>
                // Drops existing portability data from extra and adds a fresh entry: v from the
                // captured Long, an empty i, and p from the captured string. linkedMapOf keeps
                // them in v, i, p order.
                val portabilita = linkedMapOf<String, Any?>(
                    Pair("v", firstCapture as Long?),
                    Pair("i", emptyMap<String, Any?>()),
                    Pair("p", secondCapture as String?)
                )
                Portabilita.svuota(extra) + Pair("portabilita", portabilita)
            }
            25 -> {
                val extra = p1 as Map<String, Any?>
                (firstCapture as Sincronia).conProfili(extra, secondCapture as Map<String, Any?>, true)
            }
            else -> {
                val extra = p1 as Map<String, Any?>
                val stato = Portabilita.stato(extra)
                // Copies the snapshot, so the stato read from extra is not edited in place.
                val istantanea = LinkedHashMap(stato.istantanea)
                for (voce in firstCapture as List<Portabilita.Voce>) {
                    // An empty impronta deletes the id; any other value overwrites it. For
                    // example, a with "x" and b with "" leaves a -> "x" and drops b.
                    val impronta = Portabilita.impronta(voce)
                    if (impronta.isEmpty()) {
                        istantanea.remove(voce.id)
                        continue
                    }
                    istantanea[voce.id] = impronta
                }
                Portabilita.conStato(
                    extra,
                    stato.copy(
                        istantanea = istantanea,
                        prova = (secondCapture as Map<String, String>)["X-Lista-Prova"]
                    )
                )
            }
        }
    }
}
