/*
 * Runs one of two tap actions picked by kind, casting the untyped captured values to the types
 * that branch uses. With kind 0 and stato false, it calls paginaProfiloDiventaAdulto with null imp
 * and ambito "profilo", but only when Ordine.paginaProfiloNoDisponibileStile returns true. Any
 * other kind logs the tapped button, moves the key row to indice and runs the button through
 * Ordine.paginaSchedaEsegui.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.GestioneProfili
import top.comunicazione.player.core.PinDelProfilo
import top.comunicazione.player.core.RigaTasti
import top.comunicazione.player.core.Ripresa
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.Vod

internal class PaginaProfiloAzione(
    private val kind: Int,
    private val indice: Int,
    private val stato: MutableState<Boolean>,
    private val applicazione: Applicazione,
    private val profiloOActivity: Any?,
    private val stato1: Any?,
    private val stato2: Any?,
    private val stato3: Any?,
    private val stato4: Any?,
    private val stato5: Any?,
    private val stato6: Any?,
) : () -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        if (kind == 0) {
            if (!stato.value) {
                val profilo = profiloOActivity as Applicazione.ModificaProfilo
                val statoA = stato1 as MutableState<GestioneProfili.Bozza>
                if (Ordine.paginaProfiloNoDisponibileStile(
                        applicazione, profilo, statoA,
                    )) {
                    Ordine.paginaProfiloDiventaAdulto(applicazione, stato2 as MutableState<String?>, stato3 as MutableState<((String, String) -> Unit)?>, statoA, stato4 as MutableState<Boolean?>, stato5 as MutableState<Boolean>, stato6 as MutableState<Boolean>, indice, null, "profilo")
                }
            }
        } else {
            val mezzo = stato3 as Vod.Pulsante
            applicazione.azione("scheda", "tap ${mezzo.name}")
            val tasti = stato4 as RigaTasti
            // With 3 entries, indice 5 becomes 2. With no entries, the upper bound is raised from
            // -1 to 0, so indice becomes 0 instead of coerceIn failing on an empty range.
            tasti.indice = indice.coerceIn(0, (tasti.voci().size - 1).coerceAtLeast(0))
            Ordine.paginaSchedaEsegui(applicazione, stato5 as Titolo, stato6 as Ripresa, profiloOActivity as MainActivity, stato, stato1 as MutableState<Map<String, Any?>>, stato2 as MutableState<Boolean>, mezzo)
        }
    }
}
