package top.comunicazione.player.android

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import top.comunicazione.player.core.`ArchivioStato$$ExternalSyntheticLambda7`
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.SchedaSopraStato

/** Wiring di cerca: contenuto di `ContenutoCerca`. */
internal class ModernoContenuto14(
    private val app: Applicazione,
    private val stato: HomeStato,
    private val touch: Boolean,
    private val microfono: Boolean,
    private val righeCercaTutte: ArrayList<*>,
    private val messaggioCerca: String?,
    private val ascolta: () -> Unit,
    private val pilloleServer: List<String>,
    private val chiaviCerca: HashMap<String, String>,
    private val piuScelte: List<*>,
    private val nomiCanali: HashMap<String, String>,
    private val schedaSopra: SchedaSopraStato,
    private val paginaCorrente: Pagina,
    private val immaginiRigo: ImmaginiRigo,
    private val animScheda: SchedaSopraAnimazione,
    private val suggerimenti: List<String>,
    private val queryState: MutableState<String>,
    private val scrivendoState: MutableState<Boolean>,
    private val caricate: SnapshotStateMap<String, Boolean>,
    private val ritornoSchedaState: MutableState<String?>,
    private val infoCache: SnapshotStateMap<*, *>,
    private val fondaleState: MutableState<String?>,
) : Function2<Composer, Int, Unit> {
    /**
     * Skips the body only when the low two bits of changed equal 2 and the composer allows
     * skipping. Any other value composes again.
     */
    override fun invoke(composer: Composer, changed: Int) {
        if ((changed and 0x3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // Reading both states here makes this block recompose when either one changes.
        // ContenutoCerca gets their current values, not the holders.
        val query = queryState.value
        val scrivendo = scrivendoState.value
        // Callback memorizzate nel composer, ricreate solo quando cambiano i valori catturati
        composer.startReplaceGroup(1526821352)
        // Built once and kept for the life of this group. No key is compared, so it keeps the
        // caricate it first captured.
        var conCopertina = composer.rememberedValue()
        if (conCopertina === Composer.Empty) {
            conCopertina = `PaginaLiveKt$PaginaLive$19$6$1`(caricate)
            composer.updateRememberedValue(conCopertina)
        }
        composer.endReplaceGroup()
        composer.startReplaceGroup(1526824706)
        // Rebuilt only when app is a different instance. queryState goes in as the holder, so new
        // text needs no rebuild.
        val appCambiata = composer.changedInstance(app)
        var suQuery = composer.rememberedValue()
        if (appCambiata || suQuery === Composer.Empty) {
            suQuery = `PaginaXxxKt$$ExternalSyntheticLambda1`(app, queryState, 7)
            composer.updateRememberedValue(suQuery)
        }
        composer.endReplaceGroup()
        // Each group has its own fixed key, so the slot read inside it stays with the same
        // callback. Adding a callback needs a new, distinct key.
        composer.startReplaceGroup(1526826791)
        // Uses `or`, not `||`, so every check runs on every pass. Each check reads and stores its
        // own slot, and short-circuiting would shift the slots read after it.
        val apriCambiata = composer.changedInstance(app) or composer.changedInstance(stato)
        var suApri = composer.rememberedValue()
        if (apriCambiata || suApri === Composer.Empty) {
            suApri = `ArchivioStato$$ExternalSyntheticLambda7`(app, stato, scrivendoState, 7)
            composer.updateRememberedValue(suApri)
        }
        composer.endReplaceGroup()
        composer.startReplaceGroup(1526830227)
        // Depends only on the scrivendoState holder, so it is created once.
        var suScrivendo = composer.rememberedValue()
        if (suScrivendo === Composer.Empty) {
            suScrivendo = `PaginaVodKt$$ExternalSyntheticLambda1`(8, scrivendoState)
            composer.updateRememberedValue(suScrivendo)
        }
        composer.endReplaceGroup()
        composer.startReplaceGroup(1526831915)
        // changed compares by equality, while changedInstance compares by identity.
        val ascoltaCambiato = composer.changed(ascolta)
        var suMicrofono = composer.rememberedValue()
        if (ascoltaCambiato || suMicrofono === Composer.Empty) {
            suMicrofono = `PlayerKt$$ExternalSyntheticLambda6`(7, ascolta)
            composer.updateRememberedValue(suMicrofono)
        }
        composer.endReplaceGroup()
        composer.startReplaceGroup(1526832746)
        // Eleven keys. ritornoSchedaState, infoCache and fondaleState are captured but not
        // compared, so swapping those holders does not rebuild this callback.
        val titoloCambiato = composer.changedInstance(app) or composer.changedInstance(pilloleServer) or
            composer.changedInstance(chiaviCerca) or composer.changedInstance(piuScelte) or
            composer.changedInstance(nomiCanali) or composer.changedInstance(stato) or composer.changed(touch) or
            composer.changed(schedaSopra) or composer.changed(paginaCorrente) or
            composer.changedInstance(immaginiRigo) or composer.changedInstance(animScheda)
        var suApriTitolo = composer.rememberedValue()
        if (titoloCambiato || suApriTitolo === Composer.Empty) {
            suApriTitolo = ModernoContenutoApriTitolo(
                app,
                pilloleServer,
                chiaviCerca,
                piuScelte,
                nomiCanali,
                stato,
                ritornoSchedaState,
                touch,
                schedaSopra,
                paginaCorrente,
                immaginiRigo,
                animScheda,
                infoCache,
                fondaleState,
            )
            composer.updateRememberedValue(suApriTitolo)
        }
        composer.endReplaceGroup()
        composer.startReplaceGroup(1526835016)
        // ascolta is checked by equality, as for suMicrofono. queryState is captured without being
        // a key.
        val pillolaCambiata = composer.changedInstance(stato) or composer.changed(ascolta) or
            composer.changedInstance(app)
        var suPillola = composer.rememberedValue()
        if (pillolaCambiata || suPillola === Composer.Empty) {
            suPillola = `PaginaXxxKt$$ExternalSyntheticLambda27`(stato, ascolta, app, queryState)
            composer.updateRememberedValue(suPillola)
        }
        composer.endReplaceGroup()
        composer.startReplaceGroup(1526838469)
        val ricercaCambiata = composer.changedInstance(app)
        var suRicerca = composer.rememberedValue()
        if (ricercaCambiata || suRicerca === Composer.Empty) {
            // Same class as suQuery. It differs only in the trailing argument and its own slot.
            suRicerca = `PaginaXxxKt$$ExternalSyntheticLambda1`(app, queryState, 8)
            composer.updateRememberedValue(suRicerca)
        }
        composer.endReplaceGroup()
        // Remembered values come back untyped, so each is cast to the function type ContenutoCerca
        // takes. A stored object lacking that interface throws ClassCastException here.
        PaginaModernoKt.ContenutoCerca(
            app,
            stato,
            touch,
            query,
            scrivendo,
            microfono,
            righeCercaTutte,
            messaggioCerca,
            conCopertina as Function1<*, *>,
            suQuery as Function1<*, *>,
            suApri as Function0<*>,
            suScrivendo as Function0<*>,
            suMicrofono as Function0<*>,
            suApriTitolo as Function2<*, *, *>,
            suggerimenti,
            suPillola as Function2<*, *, *>,
            suRicerca as Function1<*, *>,
            piuScelte,
            pilloleServer,
            composer,
            100859904,
        )
    }
}
