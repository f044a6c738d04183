package top.comunicazione.player.android

import kotlin.math.abs

// Click su una categoria: ne passa l'indice a suCategoria.
private class CategoriaAzione(
    private val idx: Int,
    private val suCategoria: (Int) -> Unit,
) : () -> Unit {
    override fun invoke() {
        suCategoria(idx)
    }
}

// Opacità della voce idx del carosello: piena sulla posizione corrente, nulla a una voce di distanza.
private class OpacitaCarosello(
    private val idx: Int,
    private val posizione: () -> Float,
) : () -> Float {
    override fun invoke(): Float {
        // Example: with posizione 2.3, idx 2 gives 0.7, idx 3 gives 0.3, and idx 4 is clamped to
        // 0.
        return (1.0f - abs(posizione() - idx)).coerceIn(0.0f, 1.0f)
    }
}

// Colonna della squadra per l'indice idx.
private class ColonnaSquadra(
    private val idx: Int,
    private val stato: SquadraStato,
) : () -> Any? {
    override fun invoke(): Any? {
        return stato.colonna(idx)
    }
}
