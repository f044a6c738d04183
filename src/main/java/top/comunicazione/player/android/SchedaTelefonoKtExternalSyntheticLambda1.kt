/*
 * Holds the arguments of ListaEpisodi and runs that call when invoked.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import top.comunicazione.player.core.Episodio
import top.comunicazione.player.core.Titolo

// Classe sintetica R8 per le LAMBDA di SchedaTelefonoKt.
class SchedaTelefonoKtExternalSyntheticLambda1 private constructor(
    private val classId: Int,
    private val applicazione: Applicazione? = null,
    private val titolo: Titolo? = null,
    private val episodi: Map<*,*>? = null,
    private val lista: List<*>? = null,
    private val indice: Int = 0,
    private val stato: LazyListState? = null,
    private val onClick: Function0<*>? = null,
    private val onChange: Function1<*,*>? = null,
    private val onSelect: Function1<*,*>? = null,
    private val testo: String? = null,
    private val descrizione: String? = null,
    private val opzioniA: List<*>? = null,
    private val opzioniB: List<*>? = null,
    private val opzioniC: List<*>? = null,
    private val etichetta: String? = null
) {

    // Variante 0: ListaEpisodi; l'ultimo intero non viene usato.
    constructor(
        applicazione: Applicazione,
        titolo: Titolo,
        episodi: Map<*,*>,
        lista: List<*>,
        indice: Int,
        stato: LazyListState,
        onClick: Function0<*>,
        onChange: Function1<*,*>,
        onSelect: Function1<*,*>,
        changed: Int
    ) : this(
        classId = 0,
        applicazione = applicazione,
        titolo = titolo,
        episodi = episodi,
        lista = lista,
        indice = indice,
        stato = stato,
        onClick = onClick,
        onChange = onChange,
        onSelect = onSelect
    )

    @Composable
    @Suppress("UNCHECKED_CAST")
    operator fun invoke() {
        // The !! calls hold because the constructor sets every field used here.
        top.comunicazione.player.android.ListaEpisodi(applicazione!!, titolo!!, episodi!! as Map<String, List<Episodio>>, lista!! as List<String>, indice, stato!!, onClick!! as () -> Unit, onChange!! as (Episodio) -> Unit, onSelect as ((Episodio) -> Unit)?)
    }
}
