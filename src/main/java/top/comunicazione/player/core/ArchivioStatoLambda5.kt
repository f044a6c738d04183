/*
 * Runs one of nine actions, chosen by classId, over three captured values: f0 is usually the state
 * or object acted on, f1 an integer index or counter, and f2 a second value such as an entity,
 * callback or state holder. The three secondary constructors only reorder their arguments into the
 * primary one. Every cast is unchecked, so each classId has to be built with the types its branch
 * casts to, or invoke throws ClassCastException.
 */
package top.comunicazione.player.core

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import top.comunicazione.player.android.Applicazione
import top.comunicazione.player.android.ImpostazioniStato
import top.comunicazione.player.android.MODALITA_DELLE_VOCI
import top.comunicazione.player.android.Riproduttore
import top.comunicazione.player.android.VOCI_MODALITA
import top.comunicazione.player.android.suAvviso

// Azioni senza argomenti con un indice, scelte da classId.
@Suppress("UNCHECKED_CAST")
class ArchivioStatoLambda5 private constructor(
    private val classId: Int,
    private val f0: Any?,
    private val f1: Int,
    private val f2: Any?,
) : () -> Any? {

    /**
     * Fixes classId at 1: f0 is the unlocked flag, f1 the index and f2 the state holding the
     * confirm callback.
     */
    constructor(i: Int, sbloccato: MutableState<*>, onConferma: MutableState<*>) : this(
        1,
        sbloccato,
        i,
        onConferma,
    )

    constructor(f0: Any?, f1: Int, f2: Any?, classId: Int) : this(classId, f0, f1, f2)

    constructor(f0: Any?, f2: Any?, f1: Int, classId: Int) : this(classId, f0, f1, f2)

    override fun invoke(): Any? {
        return when (classId) {
            0 -> {
                val stato = f0 as ArchivioStato
                stato.scheda = null
                // The zone is set to CATEGORIE first, but apriCategoria then moves it to CANALI if
                // the category has channels and leaves it on CATEGORIE if the category is empty.
                stato.zona = ArchivioStato.Zona.CATEGORIE
                val i = f1
                stato.indiceCategoria = i
                stato.apriCategoria((f2 as Categoria).id)
                stato.indiceCategoria = i
                Unit
            }
            1 -> {
                // Conferma una volta sola.
                val onConferma = f2 as State<(Int) -> Unit>
                val sbloccato = f0 as MutableState<Boolean>
                // The flag makes the confirmation run only once until it is set back to false
                // elsewhere. The callback is read from the state at call time, so the current one
                // is used.
                if (!sbloccato.value) {
                    sbloccato.value = true
                    onConferma.value(f1)
                }
                Unit
            }
            2 -> {
                (f2 as MutableState<Any?>).value = null
                val i = f1
                val app = f0 as Applicazione
                // The same index i reads both VOCI_MODALITA and MODALITA_DELLE_VOCI, so it must be
                // in range for both. A null mode removes the stored value instead of writing one.
                app.azione("modalita", "scelta " + VOCI_MODALITA[i])
                val modalita = MODALITA_DELLE_VOCI[i]
                if (modalita == null) {
                    (app.modalita.colori as KeyValueStore).remove("modalita")
                } else {
                    (app.modalita.colori as KeyValueStore).set("modalita", if (modalita == Modalita.TV) "tv" else "touch")
                }
                // This is recomputed after the store has been changed, so touch follows the mode
                // that was just saved.
                app.touch = app.modalitaCorrente() == Modalita.TOUCH
                suAvviso("Impostazioni salvate")
                Unit
            }
            3 -> {
                (f0 as ImpostazioniStato).tocca(f1)
                Unit
            }
            4 -> {
                // f2 is the URL and f1 the opening counter captured when the action was created.
                // guardaDopoPausa runs only if the player is still open, the URL is the same and
                // the counter has not moved since.
                val riproduttore = f0 as Riproduttore
                val q = f2 as String?
                val posIniziale = f1
                // Solo se questa apertura è ancora quella in corso.
                if (!riproduttore.chiuso && riproduttore.url == q && posIniziale == riproduttore.aperture) {
                    riproduttore.guardaDopoPausa()
                }
                Unit
            }
            5 -> {
                val stato = f0 as SchedaModernoStato
                stato.zona = SchedaModernoStato.Zona.PILLOLE
                // The clamp keeps the index in range: with 5 pills, 7 becomes 4. With no pills the
                // upper bound is lifted to 0, so coerceIn(0, 0) gives 0 and does not throw.
                stato.pillola = f1.coerceIn(0, (stato.pillole.size - 1).coerceAtLeast(0))
                stato.mosse = stato.mosse + 1
                ((f2 as MutableState<*>).value as (Any?) -> Unit)(stato.ok())
                Unit
            }
            6 -> {
                (f0 as () -> Any?)()
                (f2 as (Int) -> Any?)(f1)
                Unit
            }
            7 -> {
                (f0 as (Elenco, Int) -> Any?)(f2 as Elenco, f1)
                Unit
            }
            else -> {
                // The zone is set to CANALI before apriCanale, which then moves it to
                // REGISTRAZIONI if the channel has recordings.
                val stato = f0 as ArchivioStato
                stato.zona = ArchivioStato.Zona.CANALI
                stato.indiceLista = f1
                stato.apriCanale(f2 as Canale)
                Unit
            }
        }
    }
}
