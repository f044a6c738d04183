/*
 * Packs unrelated roles into one class with three untyped fields, each role set by the constructor
 * used: a regex match view, a typeface cache, a per-thread value, a node stack rooted at a
 * LayoutNode, a pointer hit-path builder, a cached locale list, a draw-scope facade, a
 * saveable-state entry and a playlist and category store. Each method casts the fields to the
 * types its role needs, so calling it on an instance built for another role can throw
 * ClassCastException. Store writes go through salvaLista, which notifies removed playlists, writes
 * the JSON, runs the save callback and then refreshes the selected playlist.
 */
package kotlin.text

import android.util.Log
import androidx.collection.MutableLongObjectMap
import androidx.collection.MutableObjectList
import androidx.collection.internal.Lock
import androidx.compose.runtime.MainThreadId
import androidx.compose.runtime.ParcelableSnapshotMutableState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ThreadMap
import androidx.compose.runtime.internal.emptyThreadMap
import androidx.compose.runtime.saveable.SaveableStateRegistry
import androidx.compose.runtime.saveable.SaveableStateRegistryImpl
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope
import androidx.compose.ui.input.pointer.Node
import androidx.compose.ui.input.pointer.NodeParent
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.text.caches.EMPTY_INTS
import androidx.compose.ui.text.caches.EMPTY_OBJECTS
import androidx.compose.ui.text.caches.LruCache
import androidx.compose.ui.text.caches.SimpleArrayMap
import androidx.compose.ui.text.font.AndroidFontLoader
import androidx.compose.ui.text.font.AsyncTypefaceCache
import androidx.compose.ui.text.font.ResourceFont
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.intl.LocaleList
import androidx.compose.ui.text.intl.PlatformLocaleDelegate
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.core.view.MenuHostHelper
import androidx.media3.exoplayer.AudioBecomingNoisyManager
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.Categorie
import top.comunicazione.player.core.Json
import top.comunicazione.player.core.Playlist
import top.comunicazione.player.core.Profili
import top.comunicazione.player.core.Profilo
import top.comunicazione.player.core.Risposta
import top.comunicazione.player.core.ServerInfo
import top.comunicazione.player.core.Vetrine
import top.comunicazione.player.core.Xui
import java.io.StringReader
import java.util.WeakHashMap
import java.util.concurrent.atomic.AtomicReference
import java.util.regex.Matcher
import kotlin.collections.ReversedListReadOnly
import kotlin.coroutines.cancellation.CancellationException

/**
 * Tre campi generici ([matcher], [input], [groupValues_]) il cui contenuto dipende dal
 * costruttore con cui l'oggetto è stato creato.
 */
class MatcherMatchResult : SaveableStateRegistry.Entry, PlatformLocaleDelegate {

    /**
     * First slot, set by the constructor to an LruCache, a WeakHashMap, an AtomicReference to a
     * ThreadMap, the root LayoutNode or a java Matcher; the store and category methods expect the
     * MenuHostHelper or the Profilo here, and the locale getter stores the platform LocaleList
     * here.
     */
    @JvmField
    var matcher: Any? = null

    /**
     * Second slot: the permanent SimpleArrayMap, the node stack, the root NodeParent, the monitor
     * for set, the matched text, the registry key or, for the store and category methods, a
     * callback or predicate.
     */
    @JvmField
    var input: Any? = null

    /**
     * Third slot: the Lock, the current stack node, the hit-path map, the main thread's value, the
     * lazily built group list, the CanvasDrawScope or, for the store and category methods, the
     * save callback, the preference list or the classifiche snapshot state.
     */
    @JvmField
    var groupValues_: Any? = null

    /**
     * Stores the three values untouched; which role they play is decided only by the methods later
     * called on the instance.
     */
    constructor(matcher: Any?, input: Any?, groupValues_: Any?) {
        this.matcher = matcher
        this.input = input
        this.groupValues_ = groupValues_
    }

    /**
     * Kind 7 sets up the typeface cache used by put$default, 9 only a Lock for the current locale
     * getter, 10 three empty WeakHashMaps, and any other number the thread-local state read by get
     * and set.
     */
    constructor(kind: Int) {
        when (kind) {
            7 -> {
                matcher = LruCache<Any, Any>(16)
                val map = SimpleArrayMap<Any, Any>()
                // The map's arrays and size are set directly to the shared empty values, so it
                // starts empty before its first put.
                map.hashes = EMPTY_INTS
                map.keyValues = EMPTY_OBJECTS
                map._size = 0
                input = map
                // This one Lock guards both the LRU cache and the permanent map in put$default.
                groupValues_ = Lock(7)
            }
            // With matcher and input left null, the first read of current finds no cached list and
            // builds one.
            9 -> groupValues_ = Lock(7)
            10 -> {
                matcher = WeakHashMap<Any, Any>()
                input = WeakHashMap<Any, Any>()
                groupValues_ = WeakHashMap<Any, Any>()
            }
            else -> {
                // Starting from emptyThreadMap, get on any non-main thread returns null until that
                // thread calls set; input is a bare object serving only as the monitor in set.
                matcher = AtomicReference(emptyThreadMap)
                input = Any()
            }
        }
    }

    /**
     * The LayoutNode is both the root and the starting current node, with an empty ArrayList as
     * the stack for down, up and clear.
     */
    constructor(matcher: LayoutNode) {
        this.matcher = matcher
        this.input = ArrayList<Any?>()
        this.groupValues_ = matcher
    }

    /**
     * groupValues_ stays null here so getGroupValues builds its list on first use.
     */
    constructor(matcher: Matcher, input: CharSequence) {
        this.matcher = matcher
        this.input = input
    }

    constructor()

    companion object {

        @JvmStatic
        fun aMappa(playlist: Playlist): LinkedHashMap<String, Any?> {
            val mappa = LinkedHashMap<String, Any?>()
            mappa["playlistName"] = playlist.playlistName
            playlist.playlistUsername?.let { mappa["playlistUsername"] = it }
            playlist.playlistPassword?.let { mappa["playlistPassword"] = it }
            playlist.playlistDns?.let { mappa["playlistDns"] = it }
            playlist.playlistUrl?.let { mappa["playlistUrl"] = it }
            mappa.putAll(playlist.extra)
            return mappa
        }

        @JvmStatic
        fun `categorie$default`(
            result: MatcherMatchResult,
            sezione: String,
            cats: List<Categoria>,
            mask: Int
        ): ArrayList<Categoria> {
            // Bit 4 of mask clear means hide: mask 0 gives nascondi true, mask 4 gives false; the
            // extra categories passed on are always empty here.
            val nascondi = (mask and 4) == 0
            return result.categorie(sezione, cats, emptyList(), nascondi)
        }

        @JvmStatic
        fun daMappa(mappa: Map<String, Any?>): Playlist {
            // Le chiavi non note finiscono negli extra della playlist
            val extra = LinkedHashMap<String, Any?>()
            for ((chiave, valore) in mappa) {
                if (chiave !in setOf(
                        "playlistName",
                        "playlistUsername",
                        "playlistPassword",
                        "playlistDns",
                        "playlistUrl"
                    )
                ) {
                    extra[chiave] = valore
                }
            }
            return Playlist(
                mappa["playlistName"] as? String ?: "",
                mappa["playlistUsername"] as? String,
                mappa["playlistPassword"] as? String,
                mappa["playlistDns"] as? String,
                mappa["playlistUrl"] as? String,
                extra
            )
        }

        @JvmStatic
        fun `put$default`(
            result: MatcherMatchResult,
            font: ResourceFont,
            loader: AndroidFontLoader,
            typeface: Any?
        ) {
            // The key is built outside the lock, so only the map write happens while holding it.
            val key = AsyncTypefaceCache.Key(font)
            // Requires an instance from the kind-7 constructor, where groupValues_ is the Lock,
            // input the permanent map and matcher the LRU cache.
            synchronized(result.groupValues_ as Lock) {
                // A missing typeface goes to the permanent map, a loaded one to the LRU cache
                if (typeface == null) {
                    (result.input as SimpleArrayMap<AsyncTypefaceCache.Key, AsyncTypefaceCache.AsyncTypefaceResult>)
                        .put(key, AsyncTypefaceCache.AsyncTypefaceResult(null))
                } else {
                    (result.matcher as LruCache<AsyncTypefaceCache.Key, AsyncTypefaceCache.AsyncTypefaceResult>)
                        .put(key, AsyncTypefaceCache.AsyncTypefaceResult(typeface))
                }
            }
        }
    }

    /**
     * In the LayoutNode role this is the node on top of the stack, which is the root until down is
     * called.
     */
    fun getCurrentNode(): Any? = groupValues_

    /**
     * Builds the hit path for one pointer under the root NodeParent held in input, recording each
     * node in the map held in groupValues_ under the pointer id. Nodes already present along the
     * path are reused and marked isIn; from the first modifier with no matching child onward,
     * fresh Nodes are created, each nested under the previous. Example: for path [A, B, C] where
     * the root has A whose child is B, A and B are reused, C is created under B, and the pointer's
     * list is [A, B, C].
     */
    fun addHitPath_QJqDSyo(pointerId: Long, path: List<Modifier.Node>, isMouseEvent: Boolean) {
        val root = this.input as NodeParent
        val rootCoordinates = this.groupValues_ as MutableLongObjectMap<MutableObjectList<Node>>
        var isRoot = true
        var parent: NodeParent = root

        // Clearing first leaves only this call's pointer list in the map, which the mouse pass
        // below relies on.
        rootCoordinates.clear()

        val size = path.size
        for (depth in 0 until size) {
            val modifierNode = path[depth]

            var hit: Node? = null
            if (isRoot) {
                val children = parent.children
                if (children.size > 0) {
                    for (index in children.indices) {
                        val current = children[index]
                        if (current.modifierNode == modifierNode) {
                            hit = current
                            break
                        }
                    }
                }
                // A matched node is reused, so pointer ids accumulate on it across calls.
                if (hit != null) {
                    hit.isIn = true
                    hit.pointerIds.add(PointerId(pointerId))

                    var coordinatesList = rootCoordinates.getOrPut(pointerId) {
                        return@getOrPut MutableObjectList<Node>()
                    }
                    coordinatesList.add(hit)
                    parent = hit
                } else {
                    // Once set false it stays false, and this same iteration falls into the block
                    // below, so the unmatched modifier itself gets a new Node.
                    isRoot = false
                }
            }

            if (!isRoot) {
                hit = Node(modifierNode)
                hit.pointerIds.add(PointerId(pointerId))
                var coordinatesList = rootCoordinates.getOrPut(pointerId) {
                    return@getOrPut MutableObjectList<Node>()
                }
                coordinatesList.add(hit)
                // Attaching to parent and then moving parent down makes the next depth nest under
                // this node.
                parent.children.add(hit)
                parent = hit
            }
        }

        if (isMouseEvent) {
            // Drop from every child the pointer ids and changes not in that pointer's hit path
            rootCoordinates.forEach { key, nodes ->
                val children = root.children
                // Every child of the root is given the pointer id and that pointer's recorded node
                // list.
                for (index in children.indices) {
                    children[index].removeInvalidPointerIdsAndChanges(key, nodes)
                }
            }
        }
    }

    /**
     * A tag that is not well-formed resolves to the undetermined locale, whose tag is und; the
     * error is logged and that locale is still returned.
     */
    override fun parseLanguageTag(languageTag: String): java.util.Locale {
        val locale = java.util.Locale.forLanguageTag(languageTag)
        if (locale.toLanguageTag() == "und") {
            Log.e(
                "Locale",
                "The language tag $languageTag is not well-formed. Locale is resolved to Undetermined. " +
                        "Note that underscore '_' is not a valid subtag delimiter and must be replaced with '-'."
            )
        }
        return locale
    }

    /**
     * Replaces the first playlist with that name by the result of aggiorna and saves through
     * salvaLista; returns false, saving nothing, when no name matches. If aggiorna changes the
     * name, the old name is missing from the new list, so salvaLista notifies it as removed.
     */
    suspend fun aggiorna(playlistName: String, aggiorna: (Playlist) -> Playlist): Boolean {
        val attuali = lista()
        val idx = attuali.indexOfFirst { it.playlistName == playlistName }
        if (idx < 0) return false
        // A mutable copy, since lista returns a read-only List and salvaLista takes an ArrayList.
        val elementi = ArrayList(attuali)
        elementi[idx] = aggiorna(attuali[idx])
        salvaLista(elementi, null)
        return true
    }

    /**
     * Empties the stack, makes the root current again and removes the root's children, so down and
     * up restart from a bare root.
     */
    fun clear() {
        val buffer = input as ArrayList<Any?>
        buffer.clear()
        groupValues_ = matcher as LayoutNode
        (matcher as LayoutNode).`removeAll$ui_release`()
    }

    /**
     * Pushes the current node and makes value current; each down needs a matching up.
     */
    fun down(value: Any?) {
        (this.input as ArrayList<Any?>).add(this.groupValues_)
        this.groupValues_ = value
    }

    fun up() {
        val buffer = this.input as ArrayList<Any?>
        // An up with nothing pushed goes to Updater.throwIllegalStateException instead of popping,
        // so extra up calls fail at once.
        if (buffer.isEmpty()) {
            Updater.throwIllegalStateException("empty stack")
        }
        this.groupValues_ = buffer.removeAt(buffer.size - 1)
    }

    /**
     * The owner's callback runs only when the root LayoutNode has an owner.
     */
    fun onEndChanges() {
        (matcher as LayoutNode).owner?.onEndApplyChanges()
    }

    /**
     * Dispatches only when buildCache on the root accepts the event, with matcher as the
     * coordinates; otherwise the result is false. Every child gets the main pass, then every child
     * the final pass, then the root cleans up hits; the result is true if any child reported true
     * in either pass.
     */
    fun dispatchChanges(pointerEvent: AudioBecomingNoisyManager, isInBounds: Boolean): Boolean {
        val root = this.input as NodeParent
        if (root.buildCache(pointerEvent.changes, matcher as LayoutCoordinates, pointerEvent, isInBounds)) {
            val children = root.children
            var dispatchHit = false
            children.forEach {
                // The call sits before || so a true from an earlier child never short-circuits the
                // later ones.
                dispatchHit = it.dispatchMainEventPass(pointerEvent, isInBounds) || dispatchHit
            }
            var dispatchFinal = false
            children.forEach {
                dispatchFinal = it.dispatchFinalEventPass(pointerEvent) || dispatchFinal
            }
            root.cleanUpHits(pointerEvent)
            return dispatchFinal || dispatchHit
        }
        return false
    }

    /**
     * Takes this entry's provider (groupValues_) out of the list for its key (input) in the
     * registry (matcher), and puts the list back only if providers remain, so a key whose last
     * provider goes is dropped from the map.
     */
    override fun unregister() {
        val registry = this.matcher as SaveableStateRegistryImpl
        val map = registry.valueProviders as MutableMap<String, MutableList<() -> Any?>>
        val key = this.input as String
        val list = map.remove(key)
        list?.remove(this.groupValues_ as () -> Any?)
        if (!list.isNullOrEmpty()) {
            registry.valueProviders[key] = list
        }
    }

    /**
     * Caches a LocaleList built from the platform default, keyed by the identity of the platform
     * object kept in matcher; a different object from getDefault, even an equal one, rebuilds the
     * list. Needs a Lock in groupValues_.
     */
    override val current: LocaleList
        get() {
            // Read outside the lock, so only the comparison and the rebuild are serialized.
            val platformLocales = android.os.LocaleList.getDefault()
            synchronized(groupValues_ as Lock) {
                val list = this.input as LocaleList?
                if (list == null || platformLocales !== this.matcher) {
                    val localeCount: Int = platformLocales.size()
                    val composeLocales = ArrayList<Locale>(localeCount)
                    for (i in 0 until localeCount) {
                        composeLocales.add(Locale(platformLocales.get(i)))
                    }
                    val nuova = LocaleList(composeLocales)
                    this.matcher = platformLocales
                    this.input = nuova
                    return nuova
                }
                return list
            }
        }

    /**
     * On the main thread returns groupValues_ without locking; on other threads looks the thread
     * id up in the current ThreadMap snapshot and returns null if that thread never called set.
     */
    fun get(): Any? {
        val id = Thread.currentThread().id
        if (id == MainThreadId) {
            return this.groupValues_
        }
        val localMap = (this.matcher as AtomicReference<ThreadMap>).get()
        val index = localMap.find(id)
        return if (index >= 0) localMap.values[index] else null
    }

    /**
     * Main-thread writes go straight to groupValues_. Other threads serialize on input; an
     * existing entry is overwritten in place, otherwise the reference is swapped to a new map from
     * newWith, which get then reads without taking the monitor.
     */
    fun set(value: Any?) {
        val id = Thread.currentThread().id
        if (id == MainThreadId) {
            this.groupValues_ = value
            return
        }
        synchronized(this.input!!) {
            // Read the current thread map. If one already exists, update the same
            // block. If not, store a new one.
            val reference = this.matcher as AtomicReference<ThreadMap>
            val localMap = reference.get()
            val index = localMap.find(id)
            if (index >= 0) {
                localMap.values[index] = value
                return
            }
            reference.set(localMap.newWith(id, value))
        }
    }

    /**
     * Matcher.end is exclusive, hence until: a match with start 3 and end 7 gives 3..6. start and
     * end throw IllegalStateException when the Matcher holds no match.
     */
    fun getRange(): IntRange {
        val location = (this.matcher as Matcher)
        return location.start() until location.end()
    }

    /**
     * Built on first call and cached in groupValues_, so later calls return the same list object.
     */
    fun getGroupValues(): List<Any?> {
        if (this.groupValues_ == null) {
            this.groupValues_ = ReversedListReadOnly(1, this)
        }
        return this.groupValues_ as ReversedListReadOnly<Any?>
    }

    /**
     * Reads from the draw parameters of the CanvasDrawScope in groupValues_; the setters below
     * change those parameters in place, so the next draw through that scope uses them.
     */
    fun getCanvas(): Canvas =
        (this.groupValues_ as CanvasDrawScope).drawParams.canvas

    fun getSize_NH_jbRc(): Long = (this.groupValues_ as CanvasDrawScope)
        .drawParams.size

    fun setCanvas(value: Canvas) {
        (this.groupValues_ as CanvasDrawScope)
            .drawParams.canvas = value
    }

    fun setDensity(value: Density) {
        (this.groupValues_ as CanvasDrawScope)
            .drawParams.density = value
    }

    fun setLayoutDirection(value: LayoutDirection) {
        (this.groupValues_ as CanvasDrawScope)
            .drawParams.layoutDirection = value
    }

    fun setSize_uvyYCjk(value: Long) {
        (this.groupValues_ as CanvasDrawScope)
            .drawParams.size = value
    }

    /**
     * Reads the snapshot state that versione fills with downloaded classifiche; null until then.
     */
    fun getClassifiche(): Vetrine.Classifiche? =
        (groupValues_ as ParcelableSnapshotMutableState<Vetrine.Classifiche?>).value

    /**
     * True only for a profile that is neither bambino nor conXxx: a kid profile gives false here,
     * since tutteLeRighe handles it separately.
     */
    fun getXxxSpento(): Boolean =
        with(matcher as Profilo) { !bambino && !conXxx }

    /**
     * Hiding is applied only for non-kid profiles; the rows kept by righe are then reduced by
     * Categorie.accese.
     */
    fun categorie(
        sezione: String,
        cats: List<Categoria>,
        extra: List<Categoria>,
        nascondi: Boolean
    ): ArrayList<Categoria> =
        Categorie.accese(righe(sezione, cats, extra, nascondi && !(matcher as Profilo).bambino))

    /**
     * When the xxx setting is off, adult rows are removed entirely, so the off-marking done in
     * tutteLeRighe reaches only callers such as titoli.
     */
    fun righe(
        sezione: String,
        cats: List<Categoria>,
        extra: List<Categoria>,
        nascondi: Boolean
    ): ArrayList<Categorie.Riga> {
        val tutte = tutteLeRighe(sezione, cats, extra, nascondi)
        if (getXxxSpento()) {
            return tutte.filterTo(ArrayList()) { !it.adulta }
        }
        return tutte
    }

    fun tutteLeRighe(
        sezione: String,
        cats: List<Categoria>,
        extra: List<Categoria>,
        nascondi: Boolean
    ): ArrayList<Categorie.Riga> {
        // Any section other than movies or series, including an empty one, maps to live.
        val tipo = when (sezione) {
            "movies" -> "film"
            "series" -> "serie"
            else -> "live"
        }
        // The preference list comes from groupValues_ and the category predicate from input, which
        // takes the type and a category id.
        val preferenze = groupValues_ as ArrayList<String>
        // A kid profile passes false instead of nascondi and then drops adult rows, whatever
        // nascondi was.
        if ((matcher as Profilo).bambino) {
            // Per il profilo bambino le righe adulte non compaiono affatto
            return Categorie.righe(
                tipo, cats, preferenze,
                { id: String -> (input as (String, String) -> Boolean).invoke(tipo, id) },
                false, extra
            ).filterTo(ArrayList()) { !it.adulta }
        }
        val righe = Categorie.righe(
            tipo, cats, preferenze,
            { id: String -> (input as (String, String) -> Boolean).invoke(tipo, id) },
            nascondi, extra
        )
        val risultato = ArrayList<Categorie.Riga>(righe.size)
        for (riga in righe) {
            var voce = riga
            // Con l'xxx spento le righe adulte ancora accese vengono mostrate come spente
            if (getXxxSpento()) {
                val adulta = riga.adulta
                if (adulta && !riga.off) {
                    // The copy keeps cat, r and adulta and passes true as its second argument.
                    voce = Categorie.Riga(riga.cat, true, riga.r, adulta)
                }
            }
            risultato.add(voce)
        }
        return risultato
    }

    /**
     * Filtro sugli ID di categoria dei titoli: per il profilo bambino ammette solo le
     * categorie accese, altrimenti esclude quelle spente.
     */
    fun titoli(sezione: String, cats: List<Categoria>): (String) -> Boolean {
        // Rows are computed without hiding, so only rows switched off in preferences, or adult
        // rows marked off while xxx is off, count as spente.
        val righe = tutteLeRighe(sezione, cats, emptyList(), false)
        if ((matcher as Profilo).bambino) {
            // A kid profile gets an allow-list: only ids of rows that Categorie.accese keeps pass.
            val consentite = Categorie.accese(righe).map { it.id }.toHashSet()
            return { id -> id in consentite }
        }
        val spente = righe.filter { it.off }.map { it.cat.id }.toHashSet()
        // With nothing switched off the filter accepts every id without a lookup.
        if (spente.isEmpty()) {
            return { true }
        }
        return { id -> id !in spente }
    }

    /**
     * Rewrites the whole settings JSON with one key changed; if the stored settings cannot be
     * read, impostazioni gives an empty map and the rewrite keeps only this key.
     */
    fun impostazione(chiave: String, valore: String) {
        val attuali = LinkedHashMap<String, Any?>(impostazioni())
        attuali[chiave] = valore
        val json = Xui.serializza(attuali)
        (matcher as MenuHostHelper).set("generalSettings", json)
    }

    /**
     * Only a boolean false or the string no disable autoplay; a missing key, true or any other
     * value leaves it on.
     */
    fun riproduzioneAutomatica(): Boolean =
        when ((impostazioni())["autoplay"]) {
            false, "no" -> false
            else -> true
        }

    /** Impostazione per il player video: vero se vale `"esterno"`. */
    fun playerEsterno(): Boolean =
        (impostazioni())["player"] == "esterno"

    /** Formato degli stream: `"ts"` oppure `"m3u8"` (predefinito). */
    fun formatoFlusso(): String =
        when ((impostazioni())["streamFormat"]) {
            "ts" -> "ts"
            else -> "m3u8"
        }

    /** Formato con cui si mostrano le ore; `"24hrs"` se non impostato. */
    fun formatoOra(): String =
        (impostazioni())["timeFormat"] as? String ?: "24hrs"

    /**
     * A missing key, unparsable JSON, a non-object top value or any exception while reading all
     * give an empty map.
     */
    fun impostazioni(): Map<String, Any?> {
        return try {
            (matcher as MenuHostHelper).get("generalSettings")
                ?.let { Json.Lettore(StringReader(it)).valore() }
                ?.let { it as? Map<String, Any?> }
                ?: emptyMap()
        } catch (_: Exception) { emptyMap() }
    }

    /**
     * A missing key reads as an empty array. Non-map elements are skipped, entries for which
     * Xui.migrateEntry returns null are dropped, and any exception yields an empty list.
     */
    fun lista(): List<Playlist> {
        return try {
            val json = (matcher as MenuHostHelper).get("playlistsData") ?: "[]"
            val elementi = Json.Lettore(StringReader(json)).valore() as? List<*>
            elementi?.mapNotNull { elemento ->
                (elemento as? Map<String, Any?>)?.let { Xui.migrateEntry(daMappa(it)) }
            } ?: emptyList()
        } catch (_: Exception) { emptyList() }
    }

    /**
     * Runs only when at least one playlist lacks profiloInUso; then every playlist, including
     * already migrated ones, goes through Profili.migra and the whole list is saved.
     */
    suspend fun migraProfili() {
        val attuali = lista()
        if (attuali.isEmpty()) return
        if (attuali.all { it.extra.containsKey("profiloInUso") }) return
        val migrate = attuali.mapTo(ArrayList(attuali.size)) {
            it.copy(extra = Profili.migra(it.extra))
        }
        salvaLista(migrate, null)
    }

    /**
     * Order matters: the ebbeListe flag, then removal notices via input, then the write of
     * playlistsData, then the save callback in groupValues_, then the refresh of the selected
     * playlist. Notices run before the write, so a listener still reads the old list from the
     * store.
     */
    suspend fun salvaLista(elementi: ArrayList<Playlist>, motivo: String?) {
        val attuali = lista()
        val prefs = matcher as MenuHostHelper
        if (attuali.isNotEmpty() || elementi.isNotEmpty()) {
            // The flag is set once something was stored or is being stored and is never cleared
            // here; saving an empty list over an empty store leaves it unset.
            if (prefs.get("ebbeListe") == null) prefs.set("ebbeListe", "1")
        }
        // Notifica le playlist che non compaiono più nella nuova lista
        for (playlist in attuali) {
            // Playlists with an empty name are never notified, and presence in the new list is
            // judged by name alone.
            if (playlist.playlistName.isNotEmpty()) {
                if (elementi.any { it.playlistName == playlist.playlistName }) continue
                // Listener failures are swallowed so one failing notice does not stop the save.
                try {
                    (input as suspend (Playlist, String?) -> Any?).invoke(playlist, motivo)
                } catch (_: Exception) {
                }
            }
        }
        prefs.set("playlistsData", Xui.serializza(elementi.map { aMappa(it) }))
        // A failing save callback is ignored; the data is already written by then.
        try {
            (groupValues_ as () -> Any?).invoke()
        } catch (_: Exception) {
        }
        // La playlist selezionata prende i dati aggiornati, conservando le credenziali mancanti
        val selezionata = selezionata() ?: return
        // Nothing changes when no playlist is selected or the selected name is no longer in the
        // list.
        val aggiornata = elementi.firstOrNull { it.playlistName == selezionata.playlistName } ?: return
        // Example: the stored selection has username u and the new entry a null username, so u is
        // kept; URL and extra come only from the new entry.
        seleziona(
            aggiornata.copy(
                playlistUsername = aggiornata.playlistUsername ?: selezionata.playlistUsername,
                playlistPassword = aggiornata.playlistPassword ?: selezionata.playlistPassword,
                playlistDns = aggiornata.playlistDns ?: selezionata.playlistDns
            )
        )
    }

    /** La playlist selezionata; `null` se non ne è stata scelta una. */
    fun selezionata(): Playlist? {
        return try {
            (matcher as MenuHostHelper).get("selectedPlaylist")
                ?.let { Json.Lettore(StringReader(it)).valore() }
                ?.let { it as? Map<String, Any?> }
                ?.let { Xui.migrateEntry(daMappa(it)) }
        } catch (_: Exception) { null }
    }

    /** Rende [p] la playlist selezionata e segna che ci sono state liste. */
    fun seleziona(p: Playlist) {
        // Throws NullPointerException when Xui.migrateEntry returns null for p.
        val norm = Xui.migrateEntry(p)!!
        val json = Xui.serializza(aMappa(norm))
        (matcher as MenuHostHelper).set("selectedPlaylist", json)
        // Sets the same once-only flag that salvaLista sets.
        if ((matcher as MenuHostHelper).get("ebbeListe") == null) (matcher as MenuHostHelper).set("ebbeListe", "1")
    }

    fun salvaDatiCorrenti(dns: String, dati: LinkedHashMap<String, Any?>) {
        val json = Xui.serializza(dati)
        (matcher as MenuHostHelper).set("currentPlaylistData", json)
        // Il DNS si salva con la barra finale, oppure vuoto
        var base = dns.trim()
        if (base.isEmpty()) {
            base = ""
        } else if (!base.endsWith("/")) {
            base = "$base/"
        }
        (matcher as MenuHostHelper).set("currentPlaylistDns", base)
    }

    /** Cancella la sessione: playlist selezionata, dati correnti e DNS. */
    fun cancellaSessione() {
        (matcher as MenuHostHelper).remove("selectedPlaylist")
        (matcher as MenuHostHelper).remove("currentPlaylistData")
        (matcher as MenuHostHelper).remove("currentPlaylistDns")
    }

    /**
     * Null when the key is missing, the JSON cannot be read or its top value is not an object.
     */
    fun datiCorrenti(): Map<String, Any?>? {
        return try {
            (matcher as MenuHostHelper).get("currentPlaylistData")?.let { Json.Lettore(StringReader(it)).valore() } as? Map<String, Any?>
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Null without a server_info object or a url in it; the protocol defaults to http and the port
     * to the string 80.
     */
    fun serverInfo(): ServerInfo? {
        val info = Xui.obj(datiCorrenti()?.get("server_info")) ?: return null
        val url = Xui.stringa(info["url"]) ?: return null
        return ServerInfo(
            Xui.stringa(info["server_protocol"]) ?: "http",
            url,
            Xui.stringa(info["port"]) ?: "80"
        )
    }

    /**
     * Empty map when there is no current data or user_info is not a map.
     */
    fun userInfo(): Map<String, Any?> =
        datiCorrenti()?.get("user_info") as? Map<String, Any?> ?: emptyMap()

    /**
     * Scarica le classifiche se la versione [v] è nuova. Vero solo se sono state
     * aggiornate.
     */
    suspend fun versione(v: String?): Boolean {
        // A null or blank version never downloads; if v equals the saved version and classifiche
        // are already loaded, nothing is fetched either.
        if (v == null || v.isBlank()) return false
        val prefs = matcher as MenuHostHelper
        val salvata = prefs.get("vetrine_v")
        if (v == salvata && getClassifiche() != null) return false
        // The saved version is passed to the downloader only when both it and loaded classifiche
        // exist; otherwise null is passed.
        val risposta = try {
            val scarica = input as suspend (String?) -> Any?
            scarica(if (salvata == null || getClassifiche() == null) null else salvata) as Risposta
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            // Any other failure returns false and leaves the stored version untouched.
            return false
        }
        // 304: i dati salvati sono ancora validi
        if (risposta.status == 304) {
            // The version is recorded but the result is still false, since the data did not
            // change.
            prefs.set("vetrine_v", v)
            return false
        }
        // Any other non-ok status, or a body Xui.leggi cannot read, returns false without storing
        // anything.
        if (!risposta.ok) return false
        val body = risposta.body
        val classifiche = Xui.leggi(body) ?: return false
        prefs.set("vetrine_json", body)
        // The version from the body wins when not blank; otherwise v is stored.
        prefs.set("vetrine_v", if (!classifiche.v.isBlank()) classifiche.v else v)
        (groupValues_ as ParcelableSnapshotMutableState<Vetrine.Classifiche?>).value = classifiche
        // The state is set after both stored keys, so anyone reading it sees data already
        // persisted.
        return true
    }
}
