package top.comunicazione.player.android

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import top.comunicazione.player.core.CercaStato
import top.comunicazione.player.core.RigheHome

class PaginaCercaLambda32(
    private val `$applicazione`: Applicazione,
    private val `$riga`: RigheHome.Riga,
    private val `$indice`: Int,
    private val `$stato`: CercaStato,
    private val `$evidenziato`: Boolean,
    private val `$lista`: List<*>,
    private val `$primaCella`: (Int) -> Unit,
    private val `$$changed`: Int
) : Function2<Composer, Int, Unit> {

    /**
     * The lowest bit is ORed into the $$changed captured at creation. The Composer's own i is
     * ignored.
     */
    override fun invoke(composer: Composer, i: Int) {
        RigaCerca(
            applicazione = `$applicazione`,
            riga = `$riga`,
            indice = `$indice`,
            stato = `$stato`,
            evidenziato = `$evidenziato`,
            lista = `$lista`,
            primaCella = `$primaCella`,
            composer = composer,
            `$changed` = updateChangedFlags(flags = 0x00000001 or `$$changed`)
        )
    }
}
