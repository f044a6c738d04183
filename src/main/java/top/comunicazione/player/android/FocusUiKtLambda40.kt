/*
 * Holds one of several remote-control and list behaviours, chosen by classId, and reads the five
 * capture fields differently in each branch. Branches 0, 3 and 4 build effects: they may replace
 * MainActivity.suTasto and return a dispose object that holds what is needed to undo or finish the
 * effect. Branch 3 installs a second instance with classId 2, which then takes the dashboard's
 * KeyEvents, while branch 1 is itself a KeyEvent handler for the archive. Branch 5 and the default
 * branch receive a LazyListScope and register indexed items. The key branches change the shared
 * stato objects in place and return a Boolean that says whether the key was claimed.
 */
package top.comunicazione.player.android

import android.view.KeyEvent
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.foundation.layout.height
import androidx.compose.ui.Modifier
import java.io.Serializable
import kotlin.jvm.internal.Ref
import top.comunicazione.player.core.ArchivioModernoStato
import top.comunicazione.player.core.DashboardStato
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.LiveStato
import top.comunicazione.player.core.MenuTelecomando
import top.comunicazione.player.core.ScaricatiStato
import top.comunicazione.player.core.Scaricato
import top.comunicazione.player.core.SchedaModernoStato

/**
 * Funzione condivisa da più pagine: [classId] sceglie il comportamento (gestione dei tasti del
 * telecomando, effetti con rilascio, contenuti delle liste) e i valori catturati ne sono i dati.
 */
class FocusUiKtLambda40 : (Any?) -> Any? {
    /**
     * Selects the branch of invoke. Any value other than 0 to 5 falls into the LazyListScope
     * branch for SchedaModernoStato.
     */
    val classId: Int
    /**
     * Like the other captures, this has no fixed type: each branch casts it to what its own
     * constructor stored, so a constructor and its branch must agree on the slot order.
     */
    val capture3: Any?
    val capture2: Boolean
    /**
     * Holds a MainActivity, an ArchivioModernoStato, a Ref.BooleanRef, a BooleanArray or a list
     * state object, depending on classId.
     */
    val capture0: Any?
    val capture1: Any?
    val capture4: Any?

    constructor(capture3: List<*>?, capture2: Boolean, capture0: Any?, capture1: Any?, capture4: Any?, classId: Int) {
        this.classId = classId
        this.capture3 = capture3
        this.capture2 = capture2
        this.capture0 = capture0
        this.capture1 = capture1
        this.capture4 = capture4
    }

    /**
     * Used for branch 0. The remote menu, the item list and the state are kept so that the
     * replacement key handler can be built when the effect runs.
     */
    constructor(activity: MainActivity?, telecomando: MenuTelecomando, sospeso: Boolean, list: List<*>?, state: MutableState<*>?) {
        classId = 0
        capture0 = activity
        capture1 = telecomando
        capture2 = sospeso
        capture3 = list
        capture4 = state
    }

    /**
     * Used for branch 3. The two constructors put the same fields into different slots, so
     * capture1 holds the DashboardStato here, not a MenuTelecomando.
     */
    constructor(activity: MainActivity?, sospeso: Boolean, stato: DashboardStato?, list: List<*>?, applicazione: Applicazione?) {
        classId = 3
        capture0 = activity
        capture2 = sospeso
        capture1 = stato
        capture3 = list
        capture4 = applicazione
    }

    /**
     * Used for branch 1. The list of menu entries goes to capture4 and the chosen entry goes to
     * capture3, which matches the casts in that branch.
     */
    constructor(stato: ArchivioModernoStato?, menuAttivo: Boolean, applicazione: Applicazione?, voci: State<*>?, voceScelta: MutableState<*>?) {
        classId = 1
        capture0 = stato
        capture2 = menuAttivo
        capture1 = applicazione
        capture4 = voci
        capture3 = voceScelta
    }

    /**
     * The generic form, used by branch 3 to build the classId 2 key handler. The Serializable slot
     * carries the shared Ref.BooleanRef.
     */
    constructor(capture2: Boolean, capture0: Serializable?, capture1: Any?, capture3: Any?, capture4: Any?, classId: Int) {
        this.classId = classId
        this.capture2 = capture2
        this.capture0 = capture0
        this.capture1 = capture1
        this.capture3 = capture3
        this.capture4 = capture4
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(argomento: Any?): Any? {
        // Key branches return true when they claim the key. A false result lets the event go on to
        // whatever handles it next.
        when (classId) {
            0 -> {
                // Finché il menu è aperto l'attività passa i tasti al telecomando; al rilascio si ripristina il gestore precedente.
                val oldKey = capture0 as MainActivity?
                val oldHandler = oldKey?.suTasto
                val telecomando = capture1 as MenuTelecomando
                // The handler is swapped only while the menu is open, the activity exists and the
                // page is not suspended. Otherwise suTasto is left alone.
                val loaded = telecomando.aperto && oldKey != null && !capture2
                if (loaded) {
                    val state = capture4 as MutableState<*>
                    val list = capture3 as List<*>
                    oldKey!!.suTasto = { e -> tastoMenuTelecomando(e, telecomando, list, {}, {}, null) ?: false }
                }
                // Both the loaded flag and the handler read before the swap go to the dispose
                // object, so it can tell whether anything was installed.
                return PuntiniDisposeEffect(loaded, oldKey, oldHandler, telecomando)
            }
            1 -> {
                val event = argomento as KeyEvent
                val premuto = event.action == KeyEvent.ACTION_DOWN
                val key = event.keyCode
                val zonaGiorni = ArchivioModernoStato.Zona.GIORNI
                val zonaCanali = ArchivioModernoStato.Zona.CANALI
                val stato = capture0 as ArchivioModernoStato
                if (key != KeyEvent.KEYCODE_BACK) {
                    val zonaMenu = ArchivioModernoStato.Zona.MENU
                    val voceScelta = capture3 as MutableState<HomeStato.Voce>
                    if (key != KeyEvent.KEYCODE_ENTER && key != KeyEvent.KEYCODE_NUMPAD_ENTER) {
                        // Channel keys are claimed without any action, so they never leave the
                        // archive page.
                        if (key == KeyEvent.KEYCODE_CHANNEL_UP || key == KeyEvent.KEYCODE_CHANNEL_DOWN) return true
                        val primaDelle = capture4 as State<List<HomeStato.Voce>>
                        val menuAttivo = capture2
                        when (key) {
                            KeyEvent.KEYCODE_DPAD_UP -> {
                                if (premuto) {
                                    if (stato.zona == zonaMenu) {
                                        val voci = primaDelle.value
                                        // Moves one entry up and stops at the first one. With 4
                                        // entries and the chosen one at index 2, the new index is
                                        // 1. At index 0 the result is -1, clamped to 0. An entry
                                        // missing from the list also gives index 0.
                                        voceScelta.value = voci[(primaDelle.value.indexOf(voceScelta.value) - 1).coerceAtLeast(0)]
                                    } else if (menuAttivo) {
                                        // With the menu active, the arrow goes straight to the
                                        // stato. Otherwise freccia receives stato.passi, the event
                                        // and two callbacks bound to stato.
                                        stato.su()
                                    } else {
                                        freccia(stato.passi, event, ArchivioModernoKtLambda5(stato, 5), ArchivioModernoKtLambda5(stato, 6))
                                    }
                                }
                                return true
                            }
                            KeyEvent.KEYCODE_DPAD_DOWN -> {
                                if (premuto) {
                                    if (stato.zona == zonaMenu) {
                                        val voci = primaDelle.value
                                        // Moves one entry down and stops at the last one. With 4
                                        // entries, index 3 gives 4, clamped back to 3. A missing
                                        // entry gives -1 + 1, so the first entry is chosen.
                                        voceScelta.value = voci[(primaDelle.value.indexOf(voceScelta.value) + 1).coerceAtMost(primaDelle.value.size - 1)]
                                    } else if (menuAttivo) {
                                        stato.giu()
                                    } else {
                                        freccia(stato.passi, event, ArchivioModernoKtLambda5(stato, 7), ArchivioModernoKtLambda5(stato, 8))
                                    }
                                }
                                return true
                            }
                            KeyEvent.KEYCODE_DPAD_LEFT -> {
                                if (premuto) {
                                    // The zone is read before the move, so the check further down
                                    // can tell that the move has just entered the menu.
                                    val pannelloLaterale = stato.zona != zonaMenu
                                    if (menuAttivo) {
                                        stato.sinistra()
                                    } else {
                                        freccia(stato.passi, event, ArchivioModernoKtLambda5(stato, 9), ArchivioModernoKtLambda5(stato, 10))
                                    }
                                    // Entrando nel menu da un pannello si evidenzia la voce dell'archivio.
                                    if (pannelloLaterale && stato.zona == zonaMenu) voceScelta.value = HomeStato.Voce.ARCHIVIO
                                }
                                return true
                            }
                            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                                // Tenendo premuto non si esce dalle colonne dei canali e dei giorni.
                                if (premuto && (menuAttivo || event.repeatCount <= 0 || stato.zona != zonaCanali && stato.zona != zonaGiorni)) {
                                    if (menuAttivo) {
                                        stato.destra()
                                    } else {
                                        freccia(stato.passi, event, ArchivioModernoKtLambda5(stato, 11), ArchivioModernoKtLambda5(stato, 12))
                                    }
                                }
                                return true
                            }
                            // The centre key falls through, together with ENTER and NUMPAD_ENTER,
                            // to the confirm handling below.
                            KeyEvent.KEYCODE_DPAD_CENTER -> {}
                            else -> return false
                        }
                    }
                    // Confirm acts only on the first press, so holding OK does not repeat the
                    // action. The zone name is logged with applicazione.azione before acting.
                    if (premuto && event.repeatCount == 0) {
                        val applicazione = capture1 as Applicazione
                        applicazione.azione("archivio", "OK in ${stato.zona.name}")
                        if (stato.zona == zonaMenu) {
                            // In the menu, the chosen entry is opened. In every other zone,
                            // stato.ok() handles the confirm.
                            Ordine.`PaginaArchivioModerno$vaiVoce`(applicazione, stato, voceScelta.value)
                        } else {
                            stato.ok()
                        }
                    }
                } else if (premuto) {
                    // Indietro: si risale di una zona; dalla prima lo stato dell'archivio viene azzerato.
                    when (stato.zona.ordinal) {
                        // Only at ordinal 0 is the shared archive state cleared and the key
                        // returned unclaimed, so Back can leave the page.
                        0 -> {
                            ArchivioModerno.stato = null
                            return false
                        }
                        // Each deeper zone steps back one level, chosen by ordinal. Ordinal 4
                        // closes the menu instead of changing the zone.
                        1 -> stato.zona = ArchivioModernoStato.Zona.CATEGORIE
                        2 -> stato.zona = zonaCanali
                        3 -> stato.zona = zonaGiorni
                        4 -> stato.chiudiMenu()
                        else -> throw NoWhenBranchMatchedException()
                    }
                }
                // Releasing Back and the remaining cases end here, all claimed.
                return true
            }
            2 -> {
                val keyEvent = argomento as KeyEvent
                val suLunga = keyEvent.keyCode
                val zonaAlto = DashboardStato.Zona.ALTO
                val cambiaProfilo = DashboardStato.Alto.CAMBIA_PROFILO
                val zonaTessere = DashboardStato.Zona.TESSERE
                val sospeso = capture2
                val stato = capture1 as DashboardStato
                // Back is handled first and only while not suspended. Releasing it is claimed
                // through the final return true.
                if (suLunga == KeyEvent.KEYCODE_BACK && !sospeso) {
                    if (keyEvent.action == KeyEvent.ACTION_DOWN) {
                        // The ref belongs to the instance built by branch 3, so it lasts between
                        // events and remembers the result of the first press.
                        val ref = capture0 as Ref.BooleanRef
                        // Le ripetizioni seguono l'esito della prima pressione.
                        if (keyEvent.repeatCount > 0) return ref.element
                        // A second Back, pressed while the profile switch item is already
                        // highlighted, is the only way to get ESCI.
                        val vecchioValore = stato.zona == zonaAlto && stato.alto == cambiaProfilo
                        val esito = if (vecchioValore) {
                            DashboardStato.Esito.ESCI
                        } else {
                            // Before jumping to the top row from the tiles, the tile index is
                            // saved in origine so that Down can return to it.
                            if (stato.zona == zonaTessere) stato.origine = stato.indice
                            stato.zona = zonaAlto
                            stato.alto = cambiaProfilo
                            DashboardStato.Esito.NIENTE
                        }
                        // ESCI gives false, which lets the system handle Back. NIENTE gives true
                        // and keeps the page.
                        ref.element = esito != DashboardStato.Esito.ESCI
                        return ref.element
                    }
                } else {
                    // While suspended, every key is left unclaimed. Back only reaches this line
                    // when sospeso is true.
                    if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK || sospeso) return false
                    if (keyEvent.action == KeyEvent.ACTION_DOWN) {
                        val mappaTasti = keyEvent.keyCode
                        if (mappaTasti != KeyEvent.KEYCODE_ENTER && mappaTasti != KeyEvent.KEYCODE_NUMPAD_ENTER) {
                            val avatar = DashboardStato.Alto.AVATAR
                            when (mappaTasti) {
                                KeyEvent.KEYCODE_DPAD_UP -> {
                                    if (stato.zona == zonaTessere) {
                                        stato.origine = stato.indice
                                        // Si sale sulla voce in alto più vicina alla posizione della tessera.
                                        val vecchioAlto = stato.elementiAlto.drop(1)
                                        var nuovoAlto = avatar
                                        if (vecchioAlto.isNotEmpty()) {
                                            // The tile centre is taken as a fraction of the row.
                                            // With 4 tiles, index 1 gives 0.375 and stays on
                                            // AVATAR, index 2 gives 0.625 and takes the first
                                            // remaining item, and index 3 gives 0.875 and takes
                                            // the last one.
                                            val percentuale = (stato.indice + 0.5) / stato.tessere
                                            if (!(percentuale < 0.5)) {
                                                // When only one item remains after dropping the
                                                // first, any position at 0.5 or above goes to it.
                                                nuovoAlto = if (vecchioAlto.size != 1 && !(percentuale >= 0.75)) vecchioAlto.first() else vecchioAlto.last()
                                            }
                                        }
                                        stato.alto = nuovoAlto
                                        stato.zona = zonaAlto
                                        return true
                                    }
                                    // In the top row, Up only moves off the profile switch item
                                    // and onto AVATAR.
                                    if (stato.alto == cambiaProfilo) stato.alto = avatar
                                    return true
                                }
                                KeyEvent.KEYCODE_DPAD_DOWN -> {
                                    if (stato.zona == zonaAlto) {
                                        stato.zona = zonaTessere
                                        // Returns to the tile remembered in origine, not to index
                                        // 0.
                                        stato.indice = stato.origine
                                    }
                                    return true
                                }
                                KeyEvent.KEYCODE_DPAD_LEFT -> {
                                    if (stato.zona == zonaTessere) {
                                        // Stops at the first tile, and the key is still claimed at
                                        // the edge.
                                        stato.indice = (stato.indice - 1).coerceAtLeast(0)
                                        return true
                                    }
                                    val valori = stato.elementiAlto
                                    // CAMBIA_PROFILO is not located in elementiAlto but treated as
                                    // AVATAR, and a missing item counts as position 0. From
                                    // position 2, Left selects the item at 1.
                                    val posizione = valori.indexOf(if (stato.alto != cambiaProfilo) stato.alto else avatar).coerceAtLeast(0)
                                    if (posizione > 0) stato.alto = valori[posizione - 1]
                                    return true
                                }
                                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                                    if (stato.zona == zonaTessere) {
                                        // Stops at the last tile. With 5 tiles, index 4 stays at
                                        // 4.
                                        stato.indice = (stato.indice + 1).coerceAtMost(stato.tessere - 1)
                                        return true
                                    }
                                    val oggetto = stato.elementiAlto
                                    val posizione = oggetto.indexOf(if (stato.alto != cambiaProfilo) stato.alto else avatar).coerceAtLeast(0)
                                    // Moves right only if an item exists after the current one, so
                                    // the last item stays selected.
                                    if (posizione < oggetto.size - 1) stato.alto = oggetto[posizione + 1]
                                    return true
                                }
                                KeyEvent.KEYCODE_DPAD_CENTER -> {}
                                else -> return false
                            }
                        }
                        // Confirm runs once per press. The result comes from the tile zone or from
                        // the ordinal of the top-row item, and ordinals 0 and 1 both open the
                        // profiles.
                        if (keyEvent.repeatCount == 0) {
                            val esito = if (stato.zona == zonaTessere) {
                                DashboardStato.Esito.APRI_TESSERA
                            } else {
                                when (stato.alto.ordinal) {
                                    0, 1 -> DashboardStato.Esito.APRI_PROFILI
                                    2 -> DashboardStato.Esito.APRI_CERCA
                                    3 -> DashboardStato.Esito.COMMUTA_PRIVACY
                                    4 -> DashboardStato.Esito.APRI_IMPOSTAZIONI
                                    else -> throw NoWhenBranchMatchedException()
                                }
                            }
                            // The visible list, stato, applicazione and the chosen result go
                            // together to the dashboard action.
                            Ordine.paginaDashboardEsegui(capture3 as List<*>, stato, capture4 as Applicazione, esito)
                        }
                    }
                }
                return true
            }
            3 -> {
                // A new ref for each run of the effect, so a stale Back result never carries over
                // into a new handler.
                val ref = Ref.BooleanRef()
                val visibili = capture3 as List<*>
                val applicazione = capture4 as Applicazione
                val sospeso = capture2
                val stato = capture1 as DashboardStato
                // The classId 2 handler reuses this branch's captures, with the ref in capture0.
                val gestore = FocusUiKtLambda40(sospeso, ref, stato, visibili, applicazione, 2)
                val oldKey = capture0 as MainActivity
                oldKey.suTasto = { gestore(it) as Boolean }
                // The dispose object gets the activity whose suTasto was just replaced.
                return PaginaVodOnDispose(oldKey, 2)
            }
            4 -> {
                val stato = capture4 as LiveStato
                val annullaTimer = capture2
                val indicatori = capture0 as BooleanArray
                val altriIndicatori = capture1 as BooleanArray
                val applicazione = capture3 as Applicazione
                // No work is done when this runs. The timer flag, both flag arrays, applicazione
                // and stato all go to the dispose object.
                return PaginaLiveDisposeEffect(annullaTimer, indicatori, altriIndicatori, applicazione, stato)
            }
            5 -> {
                val contenuto = argomento as LazyListScope
                val chiaveElemento = { _: Any, d: Any? -> (d as Scaricato).id }
                val lista = capture3 as List<*>
                val quanti = lista.size
                // Each item's key and content type come from its index in lista. The item count is
                // fixed at the size read above.
                val chiave = XxxLiveTelefonoItemsIndexed1(chiaveElemento, lista, 17)
                val tipo = { _: Int -> null }
                val applicazione = capture1 as Applicazione
                val state = capture4 as MutableState<*>
                val selezione = capture2
                val stato = capture0 as ScaricatiStato
                // Every row shares the selection flag, stato, applicazione and the state object,
                // wrapped in a restartable composable lambda.
                val elemento = PannelloEpisodiItemLambda(lista, selezione, stato, applicazione, state, 1)
                contenuto.items(
                    quanti,
                    chiave,
                    tipo,
                    { i -> elemento(this, i) }
                )
                // A single extra item follows the rows, and only while selection mode is on.
                if (selezione) contenuto.item(key = "fondo") { Spacer(Modifier.height(40.tv)) }
                return Unit
            }
            else -> {
                val contenuto = argomento as LazyListScope
                val chiaveElemento = { _: Any, s: Any? -> s as String }
                val itemsIndexed = capture3 as List<*>
                val chiave = itemsIndexed.size
                // Same indexed-items layout as branch 5, with a different key source and no
                // trailing item.
                val lambdaKey = XxxLiveTelefonoItemsIndexed1(chiaveElemento, itemsIndexed, 22)
                val itemIndexed = { _: Int -> null }
                val mappa = capture4 as Map<*, *>
                val selezione = capture2
                val stato = capture0 as SchedaModernoStato
                val funzione = capture1 as Function1<*, *>
                // Rows here get a callback and a map in place of applicazione and a state object.
                val itemsIndexedContent = PannelloEpisodiItemLambda(itemsIndexed, selezione, stato, funzione, mappa, 0)
                contenuto.items(
                    chiave,
                    lambdaKey,
                    itemIndexed,
                    { i -> itemsIndexedContent(this, i) }
                )
                return Unit
            }
        }
    }
}

// freccia takes two moves (a step and a jump); the archive's pairs are (zone, move): both run the move.
private fun ArchivioModernoKtLambda5(stato: ArchivioModernoStato, n: Int): () -> Unit = { ArchivioModernoLambda5(stato, n + n % 2)() }
