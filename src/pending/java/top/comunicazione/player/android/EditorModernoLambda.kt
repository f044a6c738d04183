package top.comunicazione.player.android

import android.content.res.Configuration
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedDispatcher
import androidx.activity.OnBackPressedDispatcherOwner
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnMeasurePolicy
import androidx.compose.foundation.layout.HorizontalAlignElement
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.ProgressIndicatorKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocalMap
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.Modifier_jvmKt
import androidx.compose.ui.draw.ClipKt
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.TestTagKt
import java.util.Locale

/**
 * Profile editor body drawn inside a full-screen Box tagged "editor-moderno". It picks one of
 * three layouts: the wide one for touch screens in landscape, a scrolling column for other touch
 * screens, and for non-touch screens a list on the left with the avatar on the right. The voci are
 * drawn in list order.
 */
class EditorModernoLambda(
    val voci: ArrayList<VoceEditor>,
    val avatar: String,
    val touch: Boolean,
    val app: Applicazione,
    val nome: String,
    val inCorso: Boolean,
    val primo: FocusRequester,
) : Function2<Composer, Int, Unit> {

    override operator fun invoke(composer: Composer, flags: Int) {
        // The body is skipped only when the caller reports no changed arguments and the composer
        // allows skipping. Otherwise the whole tree below is emitted again.
        if ((flags and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            val localOnBackPressedDispatcherOwner: OnBackPressedDispatcherOwner? = LocalOnBackPressedDispatcherOwner.current
            var backPressedDispatcher: OnBackPressedDispatcher? = null
            if (localOnBackPressedDispatcherOwner != null) {
                // This assumes the back-press owner is a ComponentActivity; any other owner makes
                // this cast throw. With no owner, the dispatcher stays null and is passed on as
                // null to the back button.
                backPressedDispatcher = (localOnBackPressedDispatcherOwner as ComponentActivity).onBackPressedDispatcher
            }

            val contesto = composer.consume(LocalContext)
            // The avatar colour is remembered and recomputed only when the avatar string changes.
            // A new context alone does not refresh it.
            composer.startReplaceGroup(736267561)
            val avatar = this.avatar
            val changed = composer.changed(avatar)
            var rememberedValue: Any? = composer.rememberedValue()
            if (changed || rememberedValue === Composer.Empty) {
                val coloreAvatar = ColoreAvatar.di_WaAFU9c(contesto, avatar)
                // The colour is stored boxed as a Color so it can sit in the remembered slot, and
                // it is unboxed to its raw value just below.
                rememberedValue = Color(coloreAvatar.toULong())
                composer.updateRememberedValue(rememberedValue)
            }

            val coloreSfondo = (rememberedValue as Color).value.toLong()
            composer.endReplaceGroup()
            val configuration: Configuration = composer.consume(LocalConfiguration)
            val testTag: Modifier = TestTagKt.testTag(ProfiliModernoKt.`_access$fondaleAvatar_iJQMabo`(SizeKt.fillMaxSize(Modifier.Companion, 1.0f), coloreSfondo, true, composer), "editor-moderno")
            val helper: MeasurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.TopStart, false)
            val iCurrentCompoundKeyHash: Int = composer.compoundKeyHash
            val function1CurrentCompositionLocalScope: CompositionLocalMap = composer.currentCompositionLocalMap
            val modifierMaterializeModifier: Modifier = Modifier_jvmKt.materializeModifier(composer, testTag)
            val factory = ComposeUiNode.Constructor
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(factory)
            } else {
                composer.useNode()
            }
            Updater.set_impl(composer, helper, ComposeUiNode.SetMeasurePolicy)
            Updater.set_impl(composer, function1CurrentCompositionLocalScope, ComposeUiNode.SetResolvedCompositionLocals)
            val function2SetCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
            // The composite key hash is pushed to the node only on first insertion or when it
            // differs from the remembered one. This avoids redundant node updates on
            // recomposition.
            if (composer.inserting || composer.rememberedValue() != iCurrentCompoundKeyHash) {
                composer.updateRememberedValue(iCurrentCompoundKeyHash)
                composer.apply(iCurrentCompoundKeyHash, function2SetCompositeKeyHash)
            }
            Updater.set_impl(composer, modifierMaterializeModifier, ComposeUiNode.SetModifier)
            val unitBoxScope = BoxScopeInstance
            val screenWidthDp = configuration.screenWidthDp
            val screenHeightDp = configuration.screenHeightDp
            // Width scaled to a 720dp short side; touch screens in landscape from 1000 up get the wide layout.
            val orizzontale: Boolean = if (touch && screenWidthDp > screenHeightDp) {
                val min = Math.min(screenWidthDp, screenHeightDp)
                // A short side below 1 is treated as 1, so a zero height can never divide by zero.
                screenWidthDp * 720.0f / (if (min < 1) 1 else min) >= 1000.0f
            } else {
                false
            }
            // orizzontale can only be true when touch is true, so the next branch handles narrow
            // or portrait touch screens and the last one handles non-touch screens.
            if (orizzontale) {
                composer.startReplaceGroup(2068640921)
                val screenWidthDp1 = configuration.screenWidthDp
                val min = Math.min(screenWidthDp1, configuration.screenHeightDp)
                // This is the same scaled width used in the test above. For example, 1280x800 dp
                // gives 1280 * 720 / 800 = 1152, which is wide, while 1000x900 dp gives 800 and
                // falls to the column layout.
                ProfiliModernoKt.EditorOrizzontale(app, avatar, nome, voci, inCorso, screenWidthDp1 * 720.0f / (if (min < 1) 1 else min), composer, 0)
                composer.endReplaceGroup()
            } else if (touch) {
                composer.startReplaceGroup(2068648353)
                val modifierScroll: Modifier = ImageKt.`verticalScroll$default`(Ordine.sopraLaTastiera(composer, SizeKt.fillMaxSize(Modifier.Companion, 1.0f)), UiKt.ricordaScorrimento(composer))
                val tv = StileKt.getTv(60, composer)
                val modifierPadding: Modifier = OffsetKt.padding_qDBjuR0(modifierScroll, StileKt.getTv(28, composer), tv, StileKt.getTv(28, composer), StileKt.getTv(40, composer))
                val columnHelper: ColumnMeasurePolicy = ColumnKt.columnMeasurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
                val iCurrentCompoundKeyHash2: Int = composer.compoundKeyHash
                val function1CurrentCompositionLocalScope2: CompositionLocalMap = composer.currentCompositionLocalMap
                val modifierMaterializeModifier2: Modifier = Modifier_jvmKt.materializeModifier(composer, modifierPadding)
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(factory)
                } else {
                    composer.useNode()
                }
                Updater.set_impl(composer, columnHelper, ComposeUiNode.SetMeasurePolicy)
                Updater.set_impl(composer, function1CurrentCompositionLocalScope2, ComposeUiNode.SetResolvedCompositionLocals)
                if (composer.inserting || composer.rememberedValue() != iCurrentCompoundKeyHash2) {
                    composer.updateRememberedValue(iCurrentCompoundKeyHash2)
                    composer.apply(iCurrentCompoundKeyHash2, function2SetCompositeKeyHash)
                }
                Updater.set_impl(composer, modifierMaterializeModifier2, ComposeUiNode.SetModifier)
                // The column is padded by 28 at the start and 60 at the top. Subtracting those
                // from the margin puts the back button at the margin measured from the screen
                // edge, not from the padded content.
                val modifierOffset: Modifier = OffsetKt.offset_VpY3zN4(Modifier.Companion, TastoIndietroTelefono.margine_chRvn1I(composer) - StileKt.getTv(28, composer), TastoIndietroTelefono.margine_chRvn1I(composer) - StileKt.getTv(60, composer))
                composer.startReplaceGroup(1457272348)
                // The back action is rebuilt when the app or dispatcher instance changes, so it
                // never keeps a stale dispatcher.
                val changed2 = composer.changedInstance(app) or composer.changedInstance(backPressedDispatcher)
                var rememberedIndietro: Any? = composer.rememberedValue()
                if (changed2 || rememberedIndietro === Composer.Empty) {
                    rememberedIndietro = `ProfiliModernoKt$$ExternalSyntheticLambda21`(app, backPressedDispatcher, 1)
                    composer.updateRememberedValue(rememberedIndietro)
                }
                val indietro = rememberedIndietro as Function0<*>
                composer.endReplaceGroup()

                PinXxxKt.TastoIndietroTelefono(modifierOffset, "editor-indietro", indietro, composer, 48, 0)
                StileKt.T_QeoO1_s("Modifica il tuo profilo", 50, Color.White, 800, OffsetKt.`padding_qDBjuR0$default`(Modifier.Companion, 0.0f, StileKt.getTv(20, composer), 0.0f, 0.0f, 13), 0, 0, null, 0, false, 0.0f, 0.0f, null, composer, 3504, 0, 8160)
                StileKt.T_QeoO1_s("Le impostazioni valgono solo per questo profilo.", 22, ProfiliModernoKt.GRIGIO, 0, OffsetKt.`padding_qDBjuR0$default`(Modifier.Companion, 0.0f, StileKt.getTv(8, composer), 0.0f, StileKt.getTv(26, composer), 5), 0, 0, null, 0, false, 0.0f, 0.0f, null, composer, 438, 0, 8168)
                composer.startReplaceGroup(1457282427)
                // Each voce becomes a clickable rounded card. Its remembered values are held by
                // position in the list, so reordering voci keeps them with the slot, not with the
                // voce.
                for (voce: VoceEditor in voci) {
                    var fillMaxWidth: Modifier = SizeKt.fillMaxWidth(OffsetKt.`padding_qDBjuR0$default`(Modifier.Companion, 0.0f, StileKt.getTv(16, composer), 0.0f, 0.0f, 13), 1.0f)
                    // Only a non-null tag is attached as a test tag. The tag is also compared
                    // below to pick the card's alignment and colours.
                    val testTag2 = voce.tag
                    if (testTag2 != null) {
                        fillMaxWidth = TestTagKt.testTag(fillMaxWidth, testTag2)
                    }
                    val modifierSfondo: Modifier = ImageKt.background_bw27NRU(ClipKt.clip(fillMaxWidth, StileKt.forma(20, composer, 6)), ColorKt.Color(587202559), ColorKt.RectangleShape)
                    composer.startReplaceGroup(1457288696)
                    var rememberedInterazione: Any? = composer.rememberedValue()
                    // The interaction source is created once per card position and never replaced,
                    // so press state survives recomposition.
                    if (rememberedInterazione === Composer.Empty) {
                        rememberedInterazione = MutableInteractionSource()
                        composer.updateRememberedValue(rememberedInterazione)
                    }
                    val interazione = rememberedInterazione as MutableInteractionSource
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(1457290591)
                    // The click action is rebuilt whenever voce compares as changed.
                    val changedVoce = composer.changed(voce)
                    var rememberedClick: Any? = composer.rememberedValue()
                    if (changedVoce || rememberedClick === Composer.Empty) {
                        rememberedClick = `ProfiliModernoKt$$ExternalSyntheticLambda17`(voce, 3)
                        composer.updateRememberedValue(rememberedClick)
                    }
                    val click = rememberedClick as Function0<*>
                    composer.endReplaceGroup()
                    val modifierClickable: Modifier = OffsetKt.padding_3ABfNKs(ImageKt.`clickable_O2vRcR0$default`(modifierSfondo, interazione, false, click, 28), StileKt.getTv(24, composer))
                    val tag = voce.tag
                    // The avatar card centres its content; every other card aligns to the start.
                    val alignment: Alignment.Horizontal = if (tag == "editor-avatar") Alignment.CenterHorizontally else Alignment.Start
                    val voceHelper: ColumnMeasurePolicy = ColumnKt.columnMeasurePolicy(Arrangement.Top, alignment, composer, 0)
                    val iCurrentCompoundKeyHash3: Int = composer.compoundKeyHash
                    val function1CurrentCompositionLocalScope3: CompositionLocalMap = composer.currentCompositionLocalMap
                    val modifierMaterializeModifier3: Modifier = Modifier_jvmKt.materializeModifier(composer, modifierClickable)
                    val factory3 = ComposeUiNode.Constructor
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(factory3)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, voceHelper, ComposeUiNode.SetMeasurePolicy)
                    Updater.set_impl(composer, function1CurrentCompositionLocalScope3, ComposeUiNode.SetResolvedCompositionLocals)
                    val function2SetCompositeKeyHash3 = ComposeUiNode.SetCompositeKeyHash
                    if (composer.inserting || composer.rememberedValue() != iCurrentCompoundKeyHash3) {
                        composer.updateRememberedValue(iCurrentCompoundKeyHash3)
                        composer.apply(iCurrentCompoundKeyHash3, function2SetCompositeKeyHash3)
                    }
                    Updater.set_impl(composer, modifierMaterializeModifier3, ComposeUiNode.SetModifier)
                    val etichetta = voce.etichetta.uppercase(Locale.ROOT)
                    // Labels are upper-cased with the root locale so the result does not depend on
                    // the device language. The "editor-elimina" entry is drawn in red.
                    StileKt.T_QeoO1_s(etichetta, 20, if (tag == "editor-elimina") ProfiliModernoKt.ROSSO_ELIMINA else ProfiliModernoKt.GRIGIO, 700, HorizontalAlignElement(Alignment.Start), 0, 0, null, 0, false, 0.0f, 0.0f, null, composer, 3120, 0, 8160)
                    if (tag == "editor-avatar") {
                        composer.startReplaceGroup(-1715074610)
                        UiKt.AvatarTondo(avatar, 240, nome, false, false, null, false, composer, 48, 120)
                        composer.endReplaceGroup()
                    } else {
                        var descrizione = voce.descrizione
                        val siNo = voce.siNo
                        // A non-null siNo turns the card into a yes/no choice. A missing
                        // description is shown as an empty string there.
                        if (siNo != null) {
                            composer.startReplaceGroup(-1627621160)
                            if (descrizione == null) {
                                descrizione = ""
                            }
                            // The choice's test tag is derived from the card tag, for example
                            // "editor-lingua" gives "editor-lingua-scelta". A null tag gives
                            // "null-scelta".
                            val tagScelta = tag + "-scelta"
                            val modifierScelta: Modifier = OffsetKt.`padding_qDBjuR0$default`(Modifier.Companion, 0.0f, StileKt.getTv(8, composer), 0.0f, 0.0f, 13)
                            val grigio = ProfiliModernoKt.GRIGIO
                            val booleanValue: Boolean = siNo
                            composer.startReplaceGroup(-1715063555)
                            val changedScelta = composer.changed(voce)
                            var rememberedScelta: Any? = composer.rememberedValue()
                            if (changedScelta || rememberedScelta === Composer.Empty) {
                                rememberedScelta = `ProfiliModernoKt$$ExternalSyntheticLambda18`(voce, 2)
                                composer.updateRememberedValue(rememberedScelta)
                            }
                            val scelta = rememberedScelta as Function1<*, *>
                            composer.endReplaceGroup()
                            SceltaSiNoKt.SceltaSiNo_PxGRaVc(descrizione, booleanValue, false, tagScelta, modifierScelta, null, grigio, 22, false, "S\u00ec", "No", false, scelta, composer, 14156160, 288)
                            composer.endReplaceGroup()
                        } else {
                            val inLinea = voce.inLinea
                            // In the touch layout, inline content replaces the description and
                            // value entirely.
                            if (inLinea != null) {
                                composer.startReplaceGroup(-1715058536)
                                inLinea.invoke(composer, 0)
                                composer.endReplaceGroup()
                            } else {
                                composer.startReplaceGroup(-1627096299)
                                composer.startReplaceGroup(-1715054537)
                                if (descrizione != null) {
                                    StileKt.T_QeoO1_s(descrizione, 20, ProfiliModernoKt.GRIGIO, 0, null, 2, 0, null, 0, false, 0.0f, 0.0f, null, composer, 197040, 0, 8152)
                                }
                                composer.endReplaceGroup()
                                var valore = voce.valore
                                // An empty value is shown as an ellipsis so the card never
                                // collapses to a label alone.
                                if (valore.length == 0) {
                                    valore = "\u2026"
                                }
                                StileKt.T_QeoO1_s(valore, 30, Color.White, 700, OffsetKt.`padding_qDBjuR0$default`(Modifier.Companion, 0.0f, StileKt.getTv(8, composer), 0.0f, 0.0f, 13), 0, 0, null, 0, false, 0.0f, 0.0f, null, composer, 3504, 0, 8160)
                                composer.endReplaceGroup()
                            }
                        }
                    }
                    composer.endNode()
                }
                composer.endReplaceGroup()
                composer.startReplaceGroup(1457327929)
                // While a save is in progress a gold spinner tagged "editor-salvo" follows the
                // list. It is shown in both the touch and non-touch layouts.
                if (inCorso) {
                    val oro = Colori.oro
                    ProgressIndicatorKt.CircularProgressIndicator_LxG7B9w(TestTagKt.testTag(SizeKt.size_3ABfNKs(OffsetKt.`padding_qDBjuR0$default`(Modifier.Companion, 0.0f, StileKt.getTv(20, composer), 0.0f, 0.0f, 13), StileKt.getTv(30, composer)), "editor-salvo"), oro, 0.0f, 0L, 0, composer, 48, 28)
                }
                composer.endReplaceGroup()
                composer.endNode()
                composer.endReplaceGroup()
            } else {
                // Non-touch layout: the list column is 820 wide with a 140 start inset, and the
                // avatar column is aligned to the Box's centre-end with a 160 end inset.
                composer.startReplaceGroup(-294015187)
                val modifierPadding: Modifier = OffsetKt.`padding_qDBjuR0$default`(ImageKt.`verticalScroll$default`(SizeKt.fillMaxSize(SizeKt.width_3ABfNKs(OffsetKt.`padding_qDBjuR0$default`(Modifier.Companion, StileKt.getTv(140, composer), StileKt.getTv(100, composer), 0.0f, 0.0f, 12), StileKt.getTv(820, composer)), 1.0f), UiKt.ricordaScorrimento(composer)), 0.0f, 0.0f, 0.0f, StileKt.getTv(80, composer), 7)
                val columnHelper: ColumnMeasurePolicy = ColumnKt.columnMeasurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
                val iCurrentCompoundKeyHash2: Int = composer.compoundKeyHash
                val function1CurrentCompositionLocalScope2: CompositionLocalMap = composer.currentCompositionLocalMap
                val modifierMaterializeModifier2: Modifier = Modifier_jvmKt.materializeModifier(composer, modifierPadding)
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(factory)
                } else {
                    composer.useNode()
                }
                Updater.set_impl(composer, columnHelper, ComposeUiNode.SetMeasurePolicy)
                Updater.set_impl(composer, function1CurrentCompositionLocalScope2, ComposeUiNode.SetResolvedCompositionLocals)
                if (composer.inserting || composer.rememberedValue() != iCurrentCompoundKeyHash2) {
                    composer.updateRememberedValue(iCurrentCompoundKeyHash2)
                    composer.apply(iCurrentCompoundKeyHash2, function2SetCompositeKeyHash)
                }
                Updater.set_impl(composer, modifierMaterializeModifier2, ComposeUiNode.SetModifier)
                StileKt.T_QeoO1_s("Modifica il tuo profilo", 54, Color.White, 800, null, 1, 2, null, 0, false, 0.0f, 0.0f, null, composer, 1772976, 0, 8080)
                StileKt.T_QeoO1_s("Le impostazioni valgono solo per questo profilo.", 22, ProfiliModernoKt.GRIGIO, 0, OffsetKt.`padding_qDBjuR0$default`(Modifier.Companion, 0.0f, StileKt.getTv(8, composer), 0.0f, StileKt.getTv(30, composer), 5), 0, 0, null, 0, false, 0.0f, 0.0f, null, composer, 438, 0, 8168)
                composer.startReplaceGroup(1457349818)
                for ((index, voce) in voci.withIndex()) {
                    // Only the first row receives the primo focus requester, so focus can be
                    // placed at the top of the list. An empty list leaves primo attached to
                    // nothing.
                    ProfiliModernoKt.RigaModerno(voce, if (index == 0) primo else null, composer, 0)
                    val inLinea = voce.inLinea
                    composer.startReplaceGroup(1457352761)
                    // Here inline content is drawn after its row, not in place of it as in the
                    // touch layout.
                    if (inLinea != null) {
                        inLinea.invoke(composer, 0)
                    }
                    composer.endReplaceGroup()
                }
                composer.endReplaceGroup()
                composer.endNode()

                val modifierAvatar: Modifier = OffsetKt.`padding_qDBjuR0$default`(unitBoxScope.align(Modifier.Companion, Alignment.CenterEnd), 0.0f, 0.0f, StileKt.getTv(160, composer), 0.0f, 11)
                val avatarHelper: ColumnMeasurePolicy = ColumnKt.columnMeasurePolicy(Arrangement.Top, Alignment.CenterHorizontally, composer, 48)
                val iCurrentCompoundKeyHash3: Int = composer.compoundKeyHash
                val function1CurrentCompositionLocalScope3: CompositionLocalMap = composer.currentCompositionLocalMap
                val modifierMaterializeModifier3: Modifier = Modifier_jvmKt.materializeModifier(composer, modifierAvatar)
                val factory3 = ComposeUiNode.Constructor
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(factory3)
                } else {
                    composer.useNode()
                }
                Updater.set_impl(composer, avatarHelper, ComposeUiNode.SetMeasurePolicy)
                Updater.set_impl(composer, function1CurrentCompositionLocalScope3, ComposeUiNode.SetResolvedCompositionLocals)
                val function2SetCompositeKeyHash3 = ComposeUiNode.SetCompositeKeyHash
                if (composer.inserting || composer.rememberedValue() != iCurrentCompoundKeyHash3) {
                    composer.updateRememberedValue(iCurrentCompoundKeyHash3)
                    composer.apply(iCurrentCompoundKeyHash3, function2SetCompositeKeyHash3)
                }
                Updater.set_impl(composer, modifierMaterializeModifier3, ComposeUiNode.SetModifier)
                UiKt.AvatarTondo(avatar, 420, nome, false, false, null, false, composer, 48, 120)
                // A blank name is shown as an ellipsis. At most two lines are used for the name.
                StileKt.T_QeoO1_s(if (nome.isBlank()) "\u2026" else nome, 34, Color.White, 700, OffsetKt.`padding_qDBjuR0$default`(Modifier.Companion, 0.0f, StileKt.getTv(20, composer), 0.0f, 0.0f, 13), 1, 2, null, 0, false, 0.0f, 0.0f, null, composer, 1772976, 0, 8064)
                composer.startReplaceGroup(1457366681)
                if (inCorso) {
                    val oro = Colori.oro
                    ProgressIndicatorKt.CircularProgressIndicator_LxG7B9w(TestTagKt.testTag(SizeKt.size_3ABfNKs(OffsetKt.`padding_qDBjuR0$default`(Modifier.Companion, 0.0f, StileKt.getTv(20, composer), 0.0f, 0.0f, 13), StileKt.getTv(30, composer)), "editor-salvo"), oro, 0.0f, 0L, 0, composer, 48, 28)
                }
                composer.endReplaceGroup()
                composer.endNode()
                composer.endReplaceGroup()
            }
            // This closes the outer Box node opened before the branch. Each branch must balance
            // its own groups and nodes before reaching it.
            composer.endNode()
        }
    }
}
