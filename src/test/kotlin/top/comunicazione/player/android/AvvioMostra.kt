package top.comunicazione.player.android

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import org.junit.Test
import top.comunicazione.player.SostitutiDiProva

/**
 * L'avvio da riga di comando: `mvn -q -B test -Dtest=AvvioMostra` apre MainActivity (con i
 * sostituti dei server) e stampa la pagina mostrata e i testi che ci sono, a ogni cambio di
 * pagina per [SECONDI] secondi.
 */
class AvvioMostra : ProvaUi() {
    @Test
    fun mostra() {
        println("sostituti su " + SostitutiDiProva.avvia())
        scenario = ActivityScenario.launch(MainActivity::class.java)
        val fine = System.currentTimeMillis() + SECONDI * 1000
        var mostrata: Any? = null
        while (System.currentTimeMillis() < fine) {
            val pagina = app.navigazione.corrente
            if (pagina != mostrata) {
                mostrata = pagina
                println("== pagina $pagina")
                testi(regola.onRoot(useUnmergedTree = true).fetchSemanticsNode()).distinct().forEach { println("   $it") }
            }
            repeat(10) { passo() }
        }
    }

    private fun testi(nodo: SemanticsNode): List<String> =
        nodo.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            nodo.children.flatMap { testi(it) }

    private companion object {
        val SECONDI = System.getProperty("avvio.secondi")?.toLongOrNull() ?: 20L
    }
}
