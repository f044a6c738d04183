package top.comunicazione.player.android

import top.comunicazione.player.core.LiveStato
import top.comunicazione.player.core.LiveStato.Zona

/**
 * The return type is Any because the kinds return Unit, Boolean or Int; callers must cast the
 * result.
 */
class CondizioneLive(private val stato: LiveStato, private val kind: Int) : () -> Any {

    /**
     * Per `kind`: 0 sposta giù; 1 dice se, fuori dallo schermo intero, il focus è in cima
     * alle categorie o alla lista; 2 dice se ci sono preferiti; altrimenti l'indice della lista.
     */
    override fun invoke(): Any {
        return when (kind) {
            0 -> {
                stato.giu()
                Unit
            }
            // && binds tighter than ||, so this reads as not full screen and either categories at
            // index 0 or list at index 0.
            1 -> !stato.schermoIntero && (stato.zona == Zona.CATEGORIE && stato.indiceCategoria == 0 || stato.zona == Zona.LISTA && stato.indiceLista == 0)
            2 -> stato.idsPreferiti().isNotEmpty()
            else -> stato.indiceLista
        }
    }
}
