package top.comunicazione.player.core

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * La procedura di creazione del profilo: una macchina a quattro passi
 * (NOME → AVATAR → STILE → PIN).
 *
 * Ha bisogno di sapere una sola cosa in più, iniziale e immutabile: se si
 * sta creando il PRIMO profilo.
 */
class ProceduraProfilo(val primoProfilo: Boolean) {

    enum class Passo { NOME, AVATAR, STILE, PIN }

    companion object {
        /** Gli stili disponibili: l'indice è quello di [scelta]. */
        val SCELTE = listOf("moderno", "tradizionale", "bambino")
    }

    var passo by mutableStateOf(Passo.NOME)
        private set

    /** L'indice (in [SCELTE]) dello stile scelto. */
    var scelta by mutableIntStateOf(1)

    /** Azzerato a ogni passo che non sia il PIN. */
    var conPin: Boolean? by mutableStateOf(null)

    var pinSuNo by mutableStateOf(false)

    var suAvanti by mutableStateOf(false)

    /**
     * Se la scelta di un profilo bambino è stata rifiutata: succede solo
     * per il PRIMO profilo.
     */
    var bambinoRifiutato by mutableStateOf(false)

    var chiediUscita by mutableStateOf(false)

    val tastiera = TastieraStato(true)

    /**
     * «Indietro»: un passo indietro nella procedura. Dal primo passo si
     * esce, ma se il nome è già scritto si chiede prima conferma.
     */
    fun indietro(nome: String): Indietro = when (passo) {
        // A blank name exits directly. Otherwise the exit waits for confirmation through
        // chiediUscita.
        Passo.NOME -> if (nome.isBlank()) {
            Indietro.ESCI
        } else {
            chiediUscita = true
            Indietro.CHIEDI_USCITA
        }
        Passo.AVATAR -> {
            vai(Passo.NOME)
            Indietro.PASSO_PRIMA
        }
        Passo.STILE -> {
            vai(Passo.AVATAR)
            Indietro.PASSO_PRIMA
        }
        Passo.PIN -> {
            vai(Passo.STILE)
            Indietro.PASSO_PRIMA
        }
    }

    /**
     * Si avanza da NOME a AVATAR solo se il nome c'è, e da AVATAR a STILE
     * sempre; dagli altri passi non si avanza da qui.
     */
    fun avanti(nome: String): Boolean = when (passo) {
        Passo.NOME -> {
            if (nome.isBlank()) {
                false
            } else {
                vai(Passo.AVATAR)
                true
            }
        }
        Passo.AVATAR -> {
            vai(Passo.STILE)
            true
        }
        // STILE moves on through prosegui, never through this method.
        Passo.STILE, Passo.PIN -> false
    }

    /**
     * Dallo STILE: lo stile bambino finisce qui (rifiutato se è il primo
     * profilo), gli altri passano al PIN.
     *
     * @return se la procedura può concludersi subito.
     */
    fun prosegui(): Boolean {
        if (passo != Passo.STILE) return false
        // Index 2 is "bambino" in SCELTE. Outside the first profile it ends the procedure at once.
        // For the first profile it stays on STILE and only marks the refusal.
        if (scelta == 2) {
            if (!primoProfilo) return true
            bambinoRifiutato = true
            return false
        }
        vai(Passo.PIN)
        return false
    }

    /** Cambiando scelta, il rifiuto precedente non vale più. */
    fun scegli(i: Int) {
        val prima = scelta
        // Clamped to the three SCELTE indices: scegli(5) stores 2, scegli(-1) stores 0.
        scelta = i.coerceIn(0, 2)
        // Picking the same index again keeps an earlier refusal. Only a real change clears it.
        if (scelta != prima) bambinoRifiutato = false
    }

    enum class Indietro { PASSO_PRIMA, CHIEDI_USCITA, ESCI }

    fun vai(passo: Passo) {
        this.passo = passo
        suAvanti = false
        pinSuNo = false
        bambinoRifiutato = false
        // Every move clears the per-step flags. conPin survives only a move into PIN.
        if (passo != Passo.PIN) conPin = null
    }
}
