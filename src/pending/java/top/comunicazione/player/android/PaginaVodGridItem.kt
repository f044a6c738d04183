package top.comunicazione.player.android

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSourceImpl
import androidx.compose.foundation.lazy.grid.LazyGridItemScopeImpl
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import top.comunicazione.player.core.MenuTelecomando
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Vetrine.Etichette

// Tastiera: un titolo evidenziato (iTit) solo senza touch, se il focus non e' sulle categorie e non su un puntino.
class PaginaVodGridItem(
    private val items: List<Titolo>,
    private val touch: Boolean,
    private val menuTc: MenuTelecomando,
    private val app: Applicazione,
    private val sezione: String,
    private val inTop: Boolean,
    private val etichette: Etichette?,
    private val serie: Boolean,
    private val zonaCategorie: MutableState<Boolean>,
    private val iTit: MutableIntState,
    private val scope: CoroutineScope,
    private val carichi: MutableIntState,
    private val attiva: MutableState<Boolean>,
    private val ultimoCarica: AtomicInteger,
    private val elenco: TitoliOrdinati,
    private val fuocoDopoCarica: Ref.BooleanRef,
    private val erroreCaricamento: MutableState<Boolean>,
    private val primoVisibile: MutableIntState,
    private val topTitoli: MutableState<Any?>,
    private val recentiTitoli: MutableState<Any?>,
    private val stagioniTitoli: MutableState<Any?>,
    private val ammessoLista: MutableState<Any?>,
    private val ammessoTitolo: MutableState<Any?>,
    private val categorie: MutableState<Any?>,
) : Lambda<Unit>(4),
    Function4<LazyGridItemScopeImpl, Int, ComposerImpl, Int, Unit> {
    override fun invoke(itemScope: LazyGridItemScopeImpl, i: Int, composer: ComposerImpl, changed: Int) {
        var _dirty: Int = changed
        // Unless the caller already reported the item scope's state in bits 6, compare it here: 4
        // means it changed, 2 means it did not.
        if ((changed and 6) == 0) _dirty = _dirty or if (composer.changed(itemScope)) 4 else 2
        // The same for the index: 32 means it changed, 16 means it did not.
        if ((changed and 48) == 0) _dirty = _dirty or if (composer.changed(i)) 32 else 16
        // Skip only when both scope and index are unchanged (2 and 16 set), bit 128 is set, bit 1
        // is clear, and the composer allows skipping.
        if ((_dirty and 147) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // The index must be within items, or get throws.
            val titolo: Titolo = items.get(i)
            composer.startReplaceGroup(-1944639230)
            // Only one cell is highlighted: the one at iTit, on non-touch devices, while focus is
            // neither on the categories nor on the dots.
            val evidenziato: Boolean =
                (!touch && !zonaCategorie.value && i == iTit.intValue) && !menuTc.suPuntini
            composer.startReplaceGroup(-1309652969)
            // Remembered once per cell, so the press state survives recomposition.
            val ricordata =
                composer.rememberedValue()
            val sorgente =
                if (ricordata === Composer.Companion.Empty) {
                    val nuova =
                        MutableInteractionSourceImpl()
                    composer.updateRememberedValue(nuova)
                    nuova
                } else ricordata as MutableInteractionSourceImpl
            composer.endReplaceGroup()
            val interactionSource = sorgente
            // The click handler is rebuilt on every composition rather than remembered.
            val alClick = PaginaVodTitoloClick(
                app,
                sezione,
                titolo,
                scope,
                carichi,
                attiva,
                ultimoCarica,
                elenco,
                fuocoDopoCarica,
                iTit,
                erroreCaricamento,
                primoVisibile,
                serie,
                topTitoli,
                recentiTitoli,
                stagioniTitoli,
                ammessoLista,
                ammessoTitolo,
                zonaCategorie,
                categorie,
            )
            composer.startReplaceGroup(-1309650588)
            val appArg = app
            val dirty = composer.changedInstance(appArg)
            val sezioneArg = sezione
            val dirty1 = dirty or composer.changed(sezioneArg)
            val titoloArg = titolo
            var dirty2 = dirty1 or composer.changedInstance(titoloArg)
            val ricordato = composer.rememberedValue()
            // Rebuilt only when app, sezione or titolo change; otherwise the remembered action
            // keeps the carichi and attiva it was first built with.
            val suPressione =
                if (dirty2 or (ricordato === Composer.Companion.Empty)) {
                    val nuovo =
                        PaginaVodPressAction(appArg, sezioneArg, titoloArg, carichi, attiva)
                    composer.updateRememberedValue(nuovo)
                    nuovo
                } else ricordato as Any?
            composer.endReplaceGroup()
            // With no indication there is no ripple; keyboard feedback comes only from
            // evidenziato.
            val modificatorel = Modifier.Companion.combinedClickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = alClick,
                onLongClick = suPressione as Function0<Unit>,
            )
            // The top position is 1-based, so cell 0 shows 1; etichetta is null when there are no
            // labels.
            Ordine.SchedaTitolo(
                titolo = titolo,
                evidenziato = evidenziato,
                modificatore = modificatorel,
                touch = touch,
                posizioneTop = if (inTop) i + 1 else null,
                etichetta = etichette?.di(titolo.id, serie),
                composer = composer,
                changed = 0,
                changed1 = 0,
            )
            composer.endReplaceGroup()
        }
    }
}
