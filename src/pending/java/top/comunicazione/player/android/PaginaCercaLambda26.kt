/*
 * Holds two composable callbacks of type (Composer, Int) -> Unit, chosen by classId: 0 draws
 * Risultati and 1 draws PannelloEpisodi. Each constructor fills only its own group of fields, so a
 * branch reading the other group's lateinit fields would throw
 * UninitializedPropertyAccessException. The two Boolean fields would instead just read false.
 * invoke forwards the captured values together with the Composer it receives.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import top.comunicazione.player.core.CercaStato
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.SchedaModernoStato
import top.comunicazione.player.core.Titolo

class PaginaCercaLambda26 : Function2<Composer, Int, Unit> {

    // which of the callbacks sharing this class to run
    private val classId: Int

    /**
     * Both constructors set this field, so every branch can rely on it.
     */
    private lateinit var `$applicazione`: Applicazione

    /**
     * The fields from here through $suLista belong to classId 0.
     */
    private lateinit var `$stato`: CercaStato
    /**
     * A Boolean cannot be lateinit, so this field starts at false, and only the classId 0
     * constructor overwrites it.
     */
    private var `$cercando`: Boolean = false
    private lateinit var `$messaggio`: String
    private lateinit var `$risultati`: List<RigheHome.Programma>
    private lateinit var `$prossimo`: String
    private lateinit var `$mostrati`: List<RigheHome.Programma>
    private lateinit var `$riserva`: Modifier
    private lateinit var `$suLista`: Function2<Composer, Int, Unit>

    /**
     * The fields from here through $altraAzione belong to classId 1, and the star-projected values
     * reach PannelloEpisodi without any cast.
     */
    private lateinit var `$titolo`: Titolo
    private lateinit var `$statoScheda`: SchedaModernoStato
    private lateinit var `$elenco`: List<*>
    private lateinit var `$mappa`: Map<*, *>
    /**
     * This field starts at false for the same lateinit reason, and only the classId 1 constructor
     * overwrites it.
     */
    private var `$abilitato`: Boolean = false
    private lateinit var `$azione`: Function1<*, *>
    private lateinit var `$contenuto`: Function2<Composer, Int, Unit>
    private lateinit var `$altraAzione`: Function1<*, *>

    constructor(
        applicazione: Applicazione,
        stato: CercaStato,
        cercando: Boolean,
        messaggio: String,
        risultati: List<RigheHome.Programma>,
        prossimo: String,
        mostrati: List<RigheHome.Programma>,
        riserva: Modifier,
        suLista: Function2<Composer, Int, Unit>,
        changed: Int
    ) {
        classId = 0
        `$applicazione` = applicazione
        `$stato` = stato
        `$cercando` = cercando
        `$messaggio` = messaggio
        `$risultati` = risultati
        `$prossimo` = prossimo
        `$mostrati` = mostrati
        `$riserva` = riserva
        `$suLista` = suLista
    }

    constructor(
        applicazione: Applicazione,
        titolo: Titolo,
        statoScheda: SchedaModernoStato,
        elenco: List<*>,
        mappa: Map<*, *>,
        abilitato: Boolean,
        azione: Function1<*, *>,
        contenuto: Function2<Composer, Int, Unit>,
        altraAzione: Function1<*, *>,
        changed: Int
    ) {
        classId = 1
        `$applicazione` = applicazione
        `$titolo` = titolo
        `$statoScheda` = statoScheda
        `$elenco` = elenco
        `$mappa` = mappa
        `$abilitato` = abilitato
        `$azione` = azione
        `$contenuto` = contenuto
        `$altraAzione` = altraAzione
    }

    override fun invoke(composer: Composer, i: Int) {
        when (classId) {
            // Each callee receives the Composer of this call and a constant flag value passed
            // through updateChangedFlags. Any classId other than 0 takes the PannelloEpisodi
            // branch.
            0 -> Risultati(
                applicazione = `$applicazione`,
                stato = `$stato`,
                cercando = `$cercando`,
                messaggio = `$messaggio`,
                risultati = `$risultati`,
                prossimo = `$prossimo`,
                mostrati = `$mostrati`,
                riserva = `$riserva`,
                suLista = `$suLista`,
                composer = composer,
                `$changed` = updateChangedFlags(flags = 385)
            )
            else -> PannelloEpisodi(
                `$applicazione`,
                `$titolo`,
                `$statoScheda`,
                `$elenco`,
                `$mappa`,
                `$abilitato`,
                `$azione`,
                `$contenuto`,
                `$altraAzione`,
                composer,
                updateChangedFlags(flags = 1)
            )
        }
    }
}
