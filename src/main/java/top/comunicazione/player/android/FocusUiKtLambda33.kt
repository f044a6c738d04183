/*
 * Holds every argument of a Campo or TesseraModerno call so that invoke can compose the same call
 * again. Both constructors share the fourteen generic slots, but each stores its values in a
 * different order. The two branches of invoke must read back exactly the slots their constructor
 * wrote, casting each one to its parameter type. classId 0 means Campo, and any other value means
 * TesseraModerno. The flag fields are stored but not forwarded by invoke.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.input.VisualTransformation
import top.comunicazione.player.core.Etichette
import top.comunicazione.player.core.Titolo

// One class shared by the Campo and TesseraModerno restart lambdas; classId selects the body.
class FocusUiKtLambda33 {
    @JvmField
    val classId: Int

    @JvmField
    val primo: Any?

    @JvmField
    val secondo: Any?

    @JvmField
    val terzo: Any?

    @JvmField
    val modificatore: Modifier

    /**
     * Holds primo for Campo and fuoco for TesseraModerno.
     */
    @JvmField
    val quinto: Boolean

    /**
     * Holds a FocusRequester for Campo and an Etichette.Etichetta or null for TesseraModerno.
     */
    @JvmField
    val sesto: Any?

    @JvmField
    val settimo: Boolean

    /**
     * Holds segreto for Campo and compatta for TesseraModerno.
     */
    @JvmField
    val ottavo: Boolean

    /**
     * Holds onAvanti for Campo and scala for TesseraModerno.
     */
    @JvmField
    val nono: () -> Unit

    /**
     * Holds onIndietro for Campo and suTap for TesseraModerno.
     */
    @JvmField
    val decimo: () -> Unit

    /**
     * Holds a String or null (supporto) for Campo, and an Int or null (numeroTop) for
     * TesseraModerno.
     */
    @JvmField
    val undicesimo: Any?

    @JvmField
    val dodicesimo: Any?

    @JvmField
    val tredicesimo: Boolean

    /**
     * Holds a VisualTransformation for Campo and the optional sopra content for TesseraModerno.
     */
    @JvmField
    val quattordicesimo: Any?

    @JvmField
    val flags: Int

    @JvmField
    val flags1: Int

    @JvmField
    val flags2: Int

    /**
     * Stores the arguments in parameter order, which is the order branch 0 passes them to Campo.
     */
    constructor(
        valore: String,
        descrive: (String) -> Unit,
        titolo: String,
        modificatore: Modifier,
        primo: Boolean,
        primoCampo: FocusRequester,
        multi: Boolean,
        segreto: Boolean,
        onAvanti: () -> Unit,
        onIndietro: () -> Unit,
        supporto: String?,
        seOFF: Boolean?,
        seTuO: Boolean,
        visiva: VisualTransformation,
        flags: Int,
        flags1: Int,
        flags2: Int
    ) {
        this.classId = 0
        this.primo = valore
        this.secondo = descrive
        this.terzo = titolo
        this.modificatore = modificatore
        this.quinto = primo
        this.sesto = primoCampo
        this.settimo = multi
        this.ottavo = segreto
        this.nono = onAvanti
        this.decimo = onIndietro
        this.undicesimo = supporto
        this.dodicesimo = seOFF
        this.tredicesimo = seTuO
        this.quattordicesimo = visiva
        this.flags = flags
        this.flags1 = flags1
        this.flags2 = flags2
    }

    /**
     * TesseraModerno stores avanzamento in secondo, forma in terzo and etichetta in sesto. The else
     * branch reads those exact slots, so a change here must be mirrored there.
     */
    constructor(
        titolo: Titolo,
        forma: TessereModerno.Forma,
        fuoco: Boolean,
        fuocoScheda: Boolean,
        compatta: Boolean,
        modificatore: Modifier,
        scala: () -> Unit,
        numeroTop: Int?,
        mostraNome: Boolean,
        avanzamento: Float?,
        etichetta: Etichette.Etichetta?,
        larghezza: Int?,
        sopra: (@Composable BoxScope.() -> Unit)?,
        suTap: () -> Unit,
        flags: Int,
        flags1: Int,
        flags2: Int
    ) {
        this.classId = 1
        this.primo = titolo
        this.terzo = forma
        this.quinto = fuoco
        this.settimo = fuocoScheda
        this.ottavo = compatta
        this.modificatore = modificatore
        this.nono = scala
        this.undicesimo = numeroTop
        this.tredicesimo = mostraNome
        this.secondo = avanzamento
        this.sesto = etichetta
        this.dodicesimo = larghezza
        this.quattordicesimo = sopra
        this.decimo = suTap
        this.flags = flags
        this.flags1 = flags1
        this.flags2 = flags2
    }

    /**
     * Each cast depends on the matching constructor having filled the slot with that type; a wrong
     * classId for the data throws ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke() {
        when (this.classId) {
            0 -> {
                // seOFF may be null, so dodicesimo is cast to Boolean? and undicesimo to String?.
                Campo(
                    primo as String,
                    secondo as (String) -> Unit,
                    terzo as String,
                    modificatore,
                    quinto,
                    sesto as FocusRequester,
                    settimo,
                    ottavo,
                    nono,
                    decimo,
                    undicesimo as String?,
                    dodicesimo as Boolean?,
                    tredicesimo,
                    quattordicesimo as VisualTransformation,
                )
            }
            else -> {
                // Slots are read out of declaration order: secondo, which holds avanzamento, goes
                // tenth, and sesto, which holds etichetta, goes eleventh, matching the
                // TesseraModerno constructor.
                TesseraModerno(
                    primo as Titolo,
                    terzo as TessereModerno.Forma,
                    quinto,
                    settimo,
                    ottavo,
                    modificatore,
                    nono as () -> Float,
                    undicesimo as Int?,
                    tredicesimo,
                    secondo as Float?,
                    sesto as Etichette.Etichetta?,
                    dodicesimo as Int?,
                    quattordicesimo.composabile<(@Composable BoxScope.() -> Unit)?>(),
                    decimo,
                )
            }
        }
    }
}
