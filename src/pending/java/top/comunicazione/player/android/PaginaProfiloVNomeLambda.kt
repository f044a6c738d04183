package top.comunicazione.player.android

import androidx.compose.foundation.layout.BoxKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ThreadMap_jvmKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.`Modifier$_CC`
import androidx.compose.ui.Modifier_jvmKt
import androidx.compose.ui.focus.FocusTraversalKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.unit.`Density$_CC`
import androidx.work.impl.`WorkManagerImpl$$ExternalSyntheticLambda0`
import kotlin.math.MathKt
import top.comunicazione.player.core.GestioneProfili

// Lambda compose con tre corpi: classId sceglie tra campo nome del profilo, impostazioni verticali e tastiera del nome
class PaginaProfiloVNomeLambda : Function2<Any?, Any?, Any?> {
    /**
     * These fields are reused by every variant, so their types depend on classId. For example,
     * with classId 1, apriNome holds the section list, and the casts in invoke assume the matching
     * constructor.
     */
    val classId: Int
    val nomeAlFuoco: Any
    val nomeScritto: Any
    val apriNome: Any
    val bozza: Any

    constructor(state: ParcelableSnapshotMutableIntState, state1: MutableState<*>, state2: ParcelableSnapshotMutableIntState, state3: MutableState<*>) {
        this.classId = 0
        this.nomeAlFuoco = state
        this.nomeScritto = state1
        this.apriNome = state2
        this.bozza = state3
    }
    constructor(stato: ImpostazioniVerticaliStato, sezioni: ArrayList<*>, altreSezioni: List<*>, player: Applicazione) {
        this.classId = 1
        this.nomeAlFuoco = stato
        this.nomeScritto = altreSezioni
        this.apriNome = sezioni
        this.bozza = player
    }
    constructor(activity: MainActivity, state1: MutableState<*>, state: MutableState<*>, state3: MutableState<*>) {
        this.classId = 2
        this.nomeAlFuoco = activity
        // This constructor stores its parameters in a different order: the fourth goes to apriNome
        // and the third to bozza.
        this.nomeScritto = state1
        this.apriNome = state3
        this.bozza = state
    }
@Suppress("UNCHECKED_CAST")
override fun invoke(p1: Any?, p2: Any?): Any? {
when (classId) {
    0 -> {
        val ripetizione = p1 as ComposerImpl
        val flags = (p2 as Number).toInt()
// Skips the whole body only when the low two bits of flags equal 2 and the composer is skipping.
// Otherwise it composes again.
if ((flags and 3) != 2 || !ripetizione.skipping) {
                ripetizione.startReplaceGroup(1707310371)
                var alFuoco = ripetizione.rememberedValue()
                val vuoto = Composer.Companion.Empty
                // The focus callback is created once per slot and then read back. Recompositions
                // reuse it as long as the group stays in place.
                if (alFuoco === vuoto) {
                    alFuoco = `ProfiliModernoKt$ProfiliModerno$1$$ExternalSyntheticLambda1`(nomeAlFuoco as ParcelableSnapshotMutableIntState, 1)
                    ripetizione.updateRememberedValue(alFuoco)
                }
                val suFocus = alFuoco as Function1<Any?, Unit>
                ripetizione.end(false)
                val modifier = FocusTraversalKt.onFocusChanged(Modifier.Companion, suFocus)
                val measurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.TopStart, false)
                val compoundKeyHash = ripetizione.compoundKeyHash
                val localScope = ripetizione.currentCompositionLocalScope()
                val materialized = Modifier_jvmKt.materializeModifier(ripetizione, modifier)
                val constructor = ComposeUiNode.Companion.Constructor
                ripetizione.startReusableNode()
                // A node is created only on first insertion. On recomposition, the existing node
                // is reused and only its properties are updated.
                if (ripetizione.inserting) {
                    ripetizione.createNode(constructor)
                } else {
                    ripetizione.useNode()
                }
                Updater.set_impl(ripetizione, measurePolicy, ComposeUiNode.Companion.SetMeasurePolicy)
                Updater.set_impl(ripetizione, localScope, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                val setCompositeKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
                // The key hash is written on insertion or when the stored one differs, so
                // unchanged nodes are not updated again.
                if (ripetizione.inserting || ripetizione.rememberedValue() != compoundKeyHash) {
                    `Modifier$_CC`.m(compoundKeyHash, ripetizione, compoundKeyHash, setCompositeKeyHash)
                }
                Updater.set_impl(ripetizione, materialized, ComposeUiNode.Companion.SetModifier)
                val nomeScritto = nomeScritto as MutableState<*>
// For classId 0, the state passed as state1 must hold a String, or this cast throws.
val valore = nomeScritto.value as String
val apriNome = (apriNome as ParcelableSnapshotMutableIntState).intValue
ripetizione.startReplaceGroup(28695952)
var suCambio = ripetizione.rememberedValue()
if (suCambio === vuoto) {
suCambio = `PlayerKt$$ExternalSyntheticLambda18`(10, nomeScritto)
ripetizione.updateRememberedValue(suCambio)
}
val cambiaNome = suCambio as Function1<Any?, Unit>
var suApertura = `Density$_CC`.m(ripetizione, false, 28696938)
if (suApertura === vuoto) {
suApertura = `PagineKt$PaginaPermesso$1$1`(nomeScritto, bozza as MutableState<*>)
ripetizione.updateRememberedValue(suApertura)
}
ripetizione.end(false)
Ordine.CampoInLineaTelefono_GZm5OLo(valore, "editor-nome-campo", apriNome, 24, 0, false, false, null, cambiaNome, suApertura as Function0<Unit>, 0L, ripetizione, 905972784, 1264)
// Closes the node group opened by startReusableNode. This call must stay balanced with it.
ripetizione.end(true)
return Unit
} else {
                ripetizione.skipToGroupEnd()
                return Unit
            }
    }
    1 -> {
        val ripetizione = p1 as ComposerImpl
val flags = (p2 as Number).toInt()
if ((flags and 3) != 2 || !ripetizione.skipping) {
val stato = nomeAlFuoco as ImpostazioniVerticaliStato
// Back is handled only when the stack is deeper than fondo. For example, a pila of size 3 with
// fondo 1 gives true, and a size of 1 gives false.
val puoTornare = stato.pila.size > stato.fondo
ripetizione.startReplaceGroup(-1162770346)
// The back callback is rebuilt only when stato changes or nothing is remembered yet.
val statoCambiato = ripetizione.changed(stato)
var indietro = ripetizione.rememberedValue()
val vuoto = Composer.Companion.Empty
if (statoCambiato || indietro === vuoto) {
indietro = `WorkManagerImpl$$ExternalSyntheticLambda0`(2, stato)
ripetizione.updateRememberedValue(indietro)
}
val tornaIndietro = indietro as Function0<Unit>
ripetizione.end(false)
MathKt.BackHandler(0, 0, ripetizione, tornaIndietro, puoTornare)
val pagina = stato.pila.lastOrNull()
val sezioni = apriNome as ArrayList<*>
// Prima si cerca un'opzione che apre la pagina in cima alla pila, poi una sezione con quell'id
val opzione: OpzioneImp?
if (pagina != null) {
val opzioni = ArrayList<Any?>()
for (voce in sezioni) {
opzioni.addAll((voce as SezioneImp).opzioni)
}
var trovata: Any? = null
for (elemento in opzioni) {
if ((elemento as OpzioneImp).pagina == pagina) {
trovata = elemento
break
}
}
opzione = trovata as OpzioneImp?
} else {
opzione = null
}
var sezione: SezioneImp? = null
if (opzione == null) {
// sezioni are searched before nomeScritto, and the first match wins. With duplicate ids, the entry
// from sezioni takes precedence.
for (elemento in (sezioni as Collection<*>) + (nomeScritto as List<*>)) {
if ((elemento as SezioneImp).id == pagina) {
sezione = elemento
break
}
}
}
val player = bozza as Applicazione
if (opzione != null) {
// Each of the three branches opens its own replace group with a distinct key. Switching branches
// then discards remembered values instead of handing them to another branch.
ripetizione.startReplaceGroup(-1162749797)
// Each page gets its own key, built from the id on top of the stack.
val chiave = "impostazioni-verticale-" + pagina
ripetizione.startReplaceGroup(-1162748529)
// The callback is rebuilt when either stato or the player instance changes, so it never captures a
// stale player.
val changedInstance = ripetizione.changed(stato) or ripetizione.changedInstance(player)
var rememberedValue = ripetizione.rememberedValue()
if (changedInstance || rememberedValue === vuoto) {
rememberedValue = `ImpostazioniVerticaliKt$ImpostazioniVerticali$1$2$1`(stato, player, 0)
ripetizione.updateRememberedValue(rememberedValue)
}
ripetizione.end(false)
val tornaAi = rememberedValue as Function0<Unit>
val contenuto = ThreadMap_jvmKt.rememberComposableLambda(-2103231768, `PaginaVodKt$SchedaTitolo$4$1`(1, opzione), ripetizione)
ImpostazioniVerticaliKt.PaginaVerticale(opzione.testo, chiave, tornaAi, false, contenuto, ripetizione, 24576, 8)
ripetizione.end(false)
} else if (sezione != null) {
ripetizione.startReplaceGroup(-1162723755)
val chiave2 = "impostazioni-verticale-" + sezione.id
ripetizione.startReplaceGroup(-1162724081)
val changedInstance2 = ripetizione.changed(stato) or ripetizione.changedInstance(player)
var rememberedValue2 = ripetizione.rememberedValue()
if (changedInstance2 || rememberedValue2 === vuoto) {
rememberedValue2 = `ImpostazioniVerticaliKt$ImpostazioniVerticali$1$2$1`(stato, player, 1)
ripetizione.updateRememberedValue(rememberedValue2)
}
ripetizione.end(false)
val tornaAi2 = rememberedValue2 as Function0<Unit>
val contenuto2 = ThreadMap_jvmKt.rememberComposableLambda(-1777172769, `SchedaTelefonoKt$ListaEpisodi$1$1$1`(sezione, 1, stato), ripetizione)
ImpostazioniVerticaliKt.PaginaVerticale(sezione.titolo, chiave2, tornaAi2, false, contenuto2, ripetizione, 24576, 8)
ripetizione.end(false)
} else {
ripetizione.startReplaceGroup(-1162640855)
ripetizione.startReplaceGroup(-1162639217)
val changedInstance3 = ripetizione.changed(stato) or ripetizione.changedInstance(player)
var rememberedValue3 = ripetizione.rememberedValue()
if (changedInstance3 || rememberedValue3 === vuoto) {
rememberedValue3 = `ImpostazioniVerticaliKt$ImpostazioniVerticali$1$2$1`(stato, player, 2)
ripetizione.updateRememberedValue(rememberedValue3)
}
ripetizione.end(false)
val tornaAi3 = rememberedValue3 as Function0<Unit>
ImpostazioniVerticaliKt.PaginaVerticale("Impostazioni", "impostazioni-verticale", tornaAi3, false, ThreadMap_jvmKt.rememberComposableLambda(1031545535, `VisualizzaTuttoKt$PaginaVisualizzaTutto$9$1$2`(sezioni, player, stato, 1), ripetizione), ripetizione, 24630, 8)
ripetizione.end(false)
}
return Unit
} else {
ripetizione.skipToGroupEnd()
return Unit
}
    }
    else -> {
        val ripetizione = p1 as ComposerImpl
val flags = (p2 as Number).toInt()
if ((flags and 3) != 2 || !ripetizione.skipping) {
                val nomeScritto = nomeScritto as MutableState<*>
                // For classId 2, the state passed as state1 must hold a GestioneProfili.Bozza.
                val nome = (nomeScritto.value as GestioneProfili.Bozza).nome
ripetizione.startReplaceGroup(1707320531)
var profili = ripetizione.rememberedValue()
val vuoto = Composer.Companion.Empty
val bozza = bozza as MutableState<*>
if (profili === vuoto) {
profili = `PaginaVodKt$$ExternalSyntheticLambda1`(1, bozza)
ripetizione.updateRememberedValue(profili)
}
val annullaBozza = profili as Function0<Unit>
var profili2 = `Density$_CC`.m(ripetizione, false, 1707321337)
if (profili2 === vuoto) {
profili2 = `UiKt$$ExternalSyntheticLambda53`(apriNome as MutableState<*>, nomeScritto, bozza)
ripetizione.updateRememberedValue(profili2)
}
val suTasto = profili2 as Function1<Any?, Unit>
ripetizione.end(false)
Ordine.TastieraInLinea(nomeAlFuoco as MainActivity, nome, "editor-nome-tastiera", 24, false, null, null, null, annullaBozza, suTasto, ripetizione, 905973120, 240)
return Unit
} else {
                ripetizione.skipToGroupEnd()
                return Unit
            }
    }
}
}
}
