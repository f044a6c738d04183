package top.comunicazione.player.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import top.comunicazione.player.core.CercaStato
import top.comunicazione.player.core.RigheHome

/** Una voce della lista dei risultati: la [RigheHome.Riga] disegnata con [Ordine.RigaCerca]. */
private class PaginaCercaRigaItem(
    private val items: List<*>,
    private val app: Applicazione,
    private val stato: CercaStato,
    private val touch: Boolean,
    private val pillole: List<*>,
    private val suCella: Function2<*, *, *>,
) : (Any?, Any?, Any?, Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? {
        val scope = p1 as LazyItemScope
        val index = (p2 as Number).toInt()
        val composer = p3 as Composer
        val changed = (p4 as Number).toInt()
        var dirty = changed
        // When the caller left the scope bits unset, the composer is asked: 4 means changed, 2
        // unchanged.
        if ((changed and 6) == 0) {
            dirty = (if (composer.changed(scope)) 4 else 2) or changed
        }
        // The same applies to the index in the 0x30 bits: 32 means changed, 16 unchanged.
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Skip only when the masked bits equal 146 (scope 2, index 16) and the composer allows
        // skipping.
        if ((dirty and 0x93) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // This cast throws if the item at index is not a RigheHome.Riga.
            val riga = items[index] as RigheHome.Riga
            composer.startReplaceGroup(1453037631)
            composer.startReplaceGroup(-1615694440)
            // La callback della cella si ricrea solo se cambiano suCella o l'indice.
            val suCellaCambiata = composer.changed(suCella)
            val invalid = ((((dirty and 0x70) xor 0x30) > 32 && composer.changed(index)) || (dirty and 0x30) == 32) or
                suCellaCambiata
            var remembered = composer.rememberedValue()
            if (invalid || remembered === Composer.Empty) {
                remembered = PaginaCercaRigaLambda(index, 0, suCella)
                composer.updateRememberedValue(remembered)
            }
            val suIndice = remembered as (Int) -> Unit
            composer.endReplaceGroup()
            // The shifted flags pass this item's change bits on to RigaCerca.
            Ordine.RigaCerca(app, riga, index, stato, touch, pillole, suIndice, composer, ((dirty and 0x7E) shl 3) and 0x380)
            composer.endReplaceGroup()
        }
        return Unit
    }
}
