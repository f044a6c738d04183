package top.comunicazione.player.android

import java.io.IOException

/** Toglie tutti i file della cartella (non le sottocartelle) e dice quanti. */
class MagazzinoFileSvuota(private val depositoFile: DepositoFile) {
    suspend operator fun invoke(): Int {
        var fatti = 0
        (depositoFile.cartella.listFiles() ?: emptyArray()).forEach {
            // A file already gone still counts; one that stays stops the loop with earlier
            // deletions kept.
            if (it.isFile) { if (!it.delete() && it.exists()) throw IOException("non si toglie: ${it.name}"); fatti++ }
        }
        return fatti
    }
}

suspend fun DepositoFile.svuota(): Int = MagazzinoFileSvuota(this)()
