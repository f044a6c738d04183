/*
 * Implements several unrelated factory, callback and helper roles in one class, and the
 * constructor used decides which role an instance can fill. Each constructor sets classId and
 * stores one or two objects in the untyped fields vera and sessione, and every method casts those
 * fields to the type it needs. A method called on an instance built for another role fails at that
 * cast. The two caption methods share one array: createTracks fills the TrackOutput array held in
 * sessione, and consume passes that same array on, so createTracks has to run first.
 */
package top.comunicazione.player.android

import android.content.Context
import android.database.Cursor
import android.media.MediaCodec
import android.media.MediaCrypto
import android.media.MediaFormat
import android.os.HandlerThread
import android.os.Trace
import android.text.Spannable
import android.text.SpannableString
import android.view.Surface
import androidx.collection.ArraySetJvmUtil
import androidx.collection.LongSparseArray
import androidx.collection.SimpleArrayMap
import androidx.collection.internal.Lock
import androidx.compose.ui.text.android.selection.SegmentFinder
import androidx.emoji2.text.EmojiProcessor
import androidx.emoji2.text.MetadataRepo
import androidx.emoji2.text.TypefaceEmojiRasterizer
import androidx.emoji2.text.TypefaceEmojiSpan
import androidx.emoji2.text.UnprecomputeTextOnModificationSpannable
import androidx.media3.common.DeviceInfo
import androidx.media3.common.FlagSet
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.common.util.Log
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.common.util.Util
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.TransferListener
import androidx.media3.exoplayer.analytics.PlayerId
import androidx.media3.exoplayer.dash.DashChunkSource
import androidx.media3.exoplayer.dash.PlayerEmsgHandler
import androidx.media3.exoplayer.dash.manifest.DashManifest
import androidx.media3.exoplayer.mediacodec.AsynchronousMediaCodecAdapter
import androidx.media3.exoplayer.mediacodec.`AsynchronousMediaCodecAdapter$Factory$$ExternalSyntheticLambda0`
import androidx.media3.exoplayer.mediacodec.AsynchronousMediaCodecBufferEnqueuer
import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import androidx.media3.exoplayer.upstream.LoaderErrorThrower
import androidx.media3.exoplayer.video.VideoFrameReleaseControl
import androidx.media3.exoplayer.video.VideoFrameRenderControl
import androidx.media3.extractor.AacUtil
import androidx.media3.extractor.ExtractorOutput
import androidx.media3.extractor.TrackOutput
import androidx.media3.extractor.mp4.BoxParser
import androidx.media3.extractor.ogg.OggPacket
import androidx.media3.extractor.ts.TsPayloadReader
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.ViewInfoStore
import androidx.room.RoomOpenHelper
import androidx.room.RoomSQLiteQuery
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkDatabase_Impl
import androidx.work.impl.WorkLauncherImpl
import androidx.work.impl.model.Preference
import androidx.work.impl.model.`WorkTagDao_Impl$1`
import kotlinx.coroutines.YieldContext
import top.comunicazione.player.core.DashRete
import java.io.IOException
import java.text.BreakIterator

class PezziMpd : SegmentFinder, EmojiProcessor.EmojiProcessCallback, DataSource.Factory, MediaCodecAdapter.Factory,
    DashChunkSource.Factory {

    /**
     * Requires the instance built by the single-int constructor, whose two lambda objects supply
     * the HandlerThreads read from sessione and vera. The codec is created by name and wrapped in
     * the buffer enqueuer and the adapter, then configured. Any exception after creation releases
     * what was built and is rethrown unchanged.
     */
    @Throws(IOException::class)
    override fun createAdapter(configuration: MediaCodecAdapter.Configuration): AsynchronousMediaCodecAdapter {
        val codecName: String = (configuration.codecInfo as MediaCodecInfo).name
        var codec: MediaCodec? = null
        var adapter: AsynchronousMediaCodecAdapter? = null
        try {
            Trace.beginSection("createCodec:$codecName")
            codec = MediaCodec.createByCodecName(codecName)
            val bufferEnqueuer: AsynchronousMediaCodecBufferEnqueuer =
                AsynchronousMediaCodecBufferEnqueuer(
                    codec,
                    (sessione as `AsynchronousMediaCodecAdapter$Factory$$ExternalSyntheticLambda0`).get() as HandlerThread
                )
            adapter = AsynchronousMediaCodecAdapter(
                codec,
                (vera as `AsynchronousMediaCodecAdapter$Factory$$ExternalSyntheticLambda0`).get() as HandlerThread,
                bufferEnqueuer,
                configuration.loudnessCodecController as EmojiProcessor?
            )
            Trace.endSection()
            val surface: Surface? = configuration.surface as Surface?
            // Without a surface, codecs that support it are configured for a detached surface (SDK 35+)
            val flags: Int =
                if (surface == null && (configuration.codecInfo as MediaCodecInfo).detachedSurfaceSupported &&
                    Util.SDK_INT >= 35
                ) 8 else 0
            // Configuration runs only after the Trace section has ended, so the traced time covers
            // codec and adapter creation alone.
            AsynchronousMediaCodecAdapter.`_access$100`(
                adapter,
                configuration.mediaFormat as MediaFormat?,
                surface,
                configuration.crypto as MediaCrypto?,
                flags
            )
            return adapter
        } catch (e: Exception) {
            // If the adapter exists it is released in place of the codec; the raw codec is
            // released only when failure came before the adapter was built.
            if (adapter == null) {
                if (codec != null) {
                    codec.release()
                }
            } else {
                adapter.release()
            }
            throw e
        }
    }

    /**
     * Picks the branch in createDataSource. Fixed constructors use 1, 4, 5, 6, 7, 9, 10 or 11, and
     * the general constructor stores any value it is given.
     */
    @JvmField
    val classId: Int
    /**
     * First role object, whose type depends on the constructor: a factory, a database, a context,
     * a format list, a map or a span holder.
     */
    @JvmField
    var vera: Any? = null

    /**
     * Example: with 8 bytes left it returns without reading anything; with 9 or more it reads two
     * ints and one byte. Those 9 bytes stay consumed even when the checks then return early.
     */
    fun consume(timeUs: Long, parsableByteArray: ParsableByteArray) {
        if (parsableByteArray.bytesLeft() < 9) {
            return
        }
        val code: Int = parsableByteArray.readInt()
        val identifier: Int = parsableByteArray.readInt()
        val type: Int = parsableByteArray.readUnsignedByte()
        // Only code 434 with that identifier and a type of 3 passes the remaining bytes to
        // consumeCcData. Every other combination drops the payload.
        if (code == 434) {
            if (identifier != 1195456820 || type != 3) {
                return
            }
            AacUtil.consumeCcData(timeUs, parsableByteArray, this.sessione as Array<TrackOutput>)
        }
    }

    /**
     * Second role object, such as a TrackOutput array, a factory, a lock, a DAO insert adapter, a
     * sparse array or a session.
     */
    @JvmField
    var sessione: Any? = null

    /**
     * Builds the chunk source through the factory object in vera, passing every argument through
     * unchanged. It then wraps the result together with the DashRete.Sessione held in sessione.
     */
    override fun createDashChunkSource(
        manifestLoaderErrorThrower: LoaderErrorThrower,
        manifest: DashManifest,
        baseUrlExclusionList: MetadataRepo,
        index: Int,
        indices: IntArray,
        exoTrackSelection: ExoTrackSelection,
        trackType: Int,
        offsetMs: Long,
        enableEvents: Boolean,
        list: ArrayList<Format>,
        playerTrackEmsgHandler: PlayerEmsgHandler.PlayerTrackEmsgHandler?,
        transferListener: TransferListener?,
        playerId: PlayerId,
    ): DashChunkSource {
        val createDashChunkSource: DashChunkSource =
            (vera as RoomOpenHelper).createDashChunkSource(
                manifestLoaderErrorThrower,
                manifest,
                baseUrlExclusionList,
                index,
                indices,
                exoTrackSelection,
                trackType,
                offsetMs,
                enableEvents,
                list,
                playerTrackEmsgHandler,
                transferListener,
                playerId
            )
        return WorkLauncherImpl(createDashChunkSource, (sessione as DashRete.Sessione?))
    }

    /**
     * Example: with classId 4, the base factory in sessione makes the inner source and the stored
     * context wraps it in DefaultDataSource. Every other classId expects an OggPacket in vera and
     * a Stato in sessione.
     */
    override fun createDataSource(): DataSource {
        return when (classId) {
            4 -> {
                val source: DataSource = (this.sessione as DataSource.Factory).createDataSource()
                val context: Context? = (this.vera as Context?)
                DefaultDataSource(context, source)
            }
            else -> {
                val dataSource: DataSource = (this.vera as OggPacket).createDataSource()
                AvvioFilm(dataSource, (this.sessione as AvvioFilm.Stato?))
            }
        }
    }

    /**
     * Requires the list constructor, so the output array has one slot per format and index i lines
     * up with entry i of the list. Each pass makes one track, formats it and stores it in slot i.
     */
    fun createTracks(extractorOutput: ExtractorOutput, trackIdGenerator: TsPayloadReader.TrackIdGenerator) {
        var i = 0
        while (true) {
            val outputs: Array<TrackOutput?> = this.sessione as Array<TrackOutput?>
            if (i < outputs.size) {
                // A new id has to be generated before trackId and formatId are read. The
                // maybeThrowUninitializedError calls stop reads from a generator that was never
                // initialised.
                trackIdGenerator.generateNewId()
                trackIdGenerator.maybeThrowUninitializedError()
                val track: TrackOutput = extractorOutput.track(trackIdGenerator.trackId, 3)
                val dacia: Format = (this.vera as List<*>)[i] as Format
                val containerMimeType: String? = dacia.sampleMimeType
                // Only CEA-608 and CEA-708 sample MIME types pass this check.
                Log.checkArgument(
                    "Invalid closed caption MIME type provided: $containerMimeType",
                    MimeTypes.APPLICATION_CEA608 == containerMimeType || MimeTypes.APPLICATION_CEA708 == containerMimeType
                )
                // The output format copies only the selection flags, language, accessibility
                // channel and initialisation data from the source. Its id comes from the generator
                // and its MIME type is normalised.
                val builder: Format.Builder = Format.Builder()
                trackIdGenerator.maybeThrowUninitializedError()
                builder.id = trackIdGenerator.formatId
                builder.sampleMimeType = MimeTypes.normalizeMimeType(containerMimeType)
                builder.selectionFlags = dacia.selectionFlags
                builder.language = dacia.language
                builder.accessibilityChannel = dacia.accessibilityChannel
                builder.initializationData = dacia.initializationData
                track.format(Format(builder))
                outputs[i] = track
                i++
            } else {
                return
            }
        }
    }

    /**
     * Writes the flag onto the delegate builder of the wrapped factory and returns this so calls
     * can be chained.
     */
    override fun experimentalParseSubtitlesDuringExtraction(buildCalled: Boolean): DashChunkSource.Factory {
        ((this.vera as RoomOpenHelper).delegate as FlagSet.Builder).buildCalled = buildCalled
        return this
    }

    /**
     * Example: a matching row with a non-null value gives that long. A null column, or no row at
     * all, gives null.
     */
    fun getLongValue(str: String?): Long? {
        val stabile_copia: Long?
        val acquire: RoomSQLiteQuery =
            RoomSQLiteQuery.acquire("SELECT long_value FROM Preference where `key`=?", 1)
        acquire.bindString(str, 1)
        val database: WorkDatabase = (this.vera as WorkDatabase_Impl)
        // The query is refused while a suspending transaction is open, and this check runs before
        // the cursor is opened.
        database.assertNotSuspendingTransaction()
        val query: Cursor = database.query(acquire)
        try {
            if (query.moveToFirst()) {
                stabile_copia = (if (query.isNull(0)) null else query.getLong(0))
            } else {
                stabile_copia = null
            }
            return stabile_copia
        } finally {
            query.close()
            acquire.release()
        }
    }

    override fun getOutputTextFormat(sourceFormat: Format): Format {
        val f: Format = (this.vera as RoomOpenHelper).getOutputTextFormat(sourceFormat)
        return f
    }

    /**
     * Gives the spannable that handleEmoji built. It stays null when no emoji was handled on an
     * instance that started with vera null.
     */
    override fun getResult(): Any? {
        return (this.vera as UnprecomputeTextOnModificationSpannable?)
    }

    /**
     * Always returns true, so processing continues after every emoji. Emojis whose cache bit 4 is
     * set get no span.
     */
    override fun handleEmoji(
        charSequence: CharSequence,
        start: Int,
        end: Int,
        typefaceEmojiRasterizer: TypefaceEmojiRasterizer
    ): Boolean {
        if ((typefaceEmojiRasterizer.mCache and 4) > 0) {
            return true
        }
        // The text is wrapped only once, on the first emoji. Later spans go onto the same object,
        // and an existing Spannable is wrapped rather than copied.
        if (this.vera as UnprecomputeTextOnModificationSpannable? == null) {
            this.vera =
                UnprecomputeTextOnModificationSpannable(
                    if (charSequence is Spannable) charSequence else SpannableString(charSequence)
                )
        }
        // The span factory must be present
        this.sessione as Lock
        (this.vera as UnprecomputeTextOnModificationSpannable).setSpan(
            TypefaceEmojiSpan(typefaceEmojiRasterizer),
            start,
            end,
            33
        )
        return true
    }

    /**
     * Requires the database constructor, whose insert adapter is built on the same database.
     * setTransactionSuccessful is reached only if the insert does not throw, and the transaction
     * ends in finally either way.
     */
    fun insertPreference(preference: Preference) {
        val database: WorkDatabase = (this.vera as WorkDatabase_Impl)
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            (this.sessione as `WorkTagDao_Impl$1`).insert(preference)
            database.setTransactionSuccessful()
        } finally {
            database.internalEndTransaction()
        }
    }

    /**
     * Moves forward through the iterator's boundaries and skips those whose preceding character is
     * whitespace. Example: text "ab  cd" with boundaries 0, 2, 4 and 6, starting from 2, gives 4
     * (char 3 is a space), then 6 (char 5 is 'd'), so it returns 6. It returns -1 when no boundary
     * remains.
     */
    override fun nextEndBoundary(offset: Int): Int {
        var preceding: Int = offset
        while (true) {
            (this.sessione as BoxParser.StsdData).checkOffsetIsValid(preceding)
            preceding = ((this.sessione as BoxParser.StsdData).format as BreakIterator).following(preceding)
            if (preceding == -1) {
                return -1
            }
            if (!Character.isWhitespace((vera as CharSequence)[preceding - 1])) {
                return preceding
            }
        }
    }

    /**
     * Checks the character at the boundary itself. A boundary equal to the text length has no
     * character there, so it gives -1. Example: "ab  cd" starting from 0 gives 2 (a space) and
     * then 4 ('c'), so it returns 4.
     */
    override fun nextStartBoundary(offset: Int): Int {
        var preceding: Int = offset
        while (true) {
            (this.sessione as BoxParser.StsdData).checkOffsetIsValid(preceding)
            preceding = ((this.sessione as BoxParser.StsdData).format as BreakIterator).following(preceding)
            if (preceding == -1) {
                return -1
            }
            if (preceding == (vera as CharSequence).length) {
                return -1
            }
            if (!Character.isWhitespace((vera as CharSequence)[preceding])) {
                return preceding
            }
        }
    }

    /**
     * Requires the classId 10 constructor. A missing record is taken from the pool and put in the
     * map, then postInfo is stored and bit 8 is set.
     */
    fun addToPostLayout(viewHolder: RecyclerView.ViewHolder?, builder: DeviceInfo.Builder?) {
        val map = this.vera as SimpleArrayMap<RecyclerView.ViewHolder?, ViewInfoStore.InfoRecord?>
        var value: ViewInfoStore.InfoRecord? = map.get(viewHolder)
        if (value == null) {
            value = ViewInfoStore.InfoRecord.obtain()
            map.put(viewHolder, value)
        }
        value.postInfo = builder
        value.flags = value.flags or 8
    }

    /**
     * Example: with flags 12, popping 4 returns preInfo and leaves flags at 8, so the entry is
     * kept. Popping 8 next returns postInfo and leaves flags at 0, so the entry is removed. A
     * missing holder, a null record or an unset bit returns null with nothing changed.
     */
    fun popFromLayoutStep(viewHolder: RecyclerView.ViewHolder?, flag: Int): DeviceInfo.Builder? {
        val map = this.vera as SimpleArrayMap<RecyclerView.ViewHolder?, ViewInfoStore.InfoRecord?>
        val indexOfKey: Int = map.indexOfKey(viewHolder)
        if (indexOfKey < 0) {
            return null
        }
        val record: ViewInfoStore.InfoRecord? = map.valueAt(indexOfKey)
        if (record == null) {
            return null
        }
        val info: DeviceInfo.Builder?
        val flags: Int = record.flags
        if ((flags and flag) == 0) {
            return null
        }
        record.flags = flags and flag.inv()
        if (flag == 4) {
            info = record.preInfo
        } else if (flag == 8) {
            info = record.postInfo
        } else {
            throw IllegalArgumentException("Must provide flag PRE or POST")
        }
        // The mask 12 covers bits 4 and 8. Once both are clear, the record is dropped from the
        // map, emptied and returned to the pool for reuse.
        if ((record.flags and 12) == 0) {
            map.removeAt(indexOfKey)
            record.flags = 0
            record.preInfo = null
            record.postInfo = null
            ViewInfoStore.InfoRecord.sPool.release(record)
        }
        return info
    }

    /**
     * Example: "ab  cd" starting from 6 gives 4 (char 3 is a space), then 2 (char 1 is 'b'), so it
     * returns 2. Reaching boundary 0 returns -1, because no character precedes it.
     */
    override fun previousEndBoundary(offset: Int): Int {
        var preceding: Int = offset
        while (true) {
            (this.sessione as BoxParser.StsdData).checkOffsetIsValid(preceding)
            preceding = ((this.sessione as BoxParser.StsdData).format as BreakIterator).preceding(preceding)
            if (preceding == -1 || preceding == 0) {
                return -1
            }
            if (!Character.isWhitespace((vera as CharSequence)[preceding - 1])) {
                return preceding
            }
        }
    }

    /**
     * Example: "ab  cd" starting from 4 gives 2 (a space), then 0 ('a'), so it returns 0. Starting
     * from 6 it returns 4 at once.
     */
    override fun previousStartBoundary(offset: Int): Int {
        var preceding: Int = offset
        while (true) {
            (this.sessione as BoxParser.StsdData).checkOffsetIsValid(preceding)
            preceding = ((this.sessione as BoxParser.StsdData).format as BreakIterator).preceding(preceding)
            if (preceding == -1) {
                return -1
            }
            if (!Character.isWhitespace((vera as CharSequence)[preceding])) {
                return preceding
            }
        }
    }

    /**
     * Clears only bit 1. The record stays in the map whatever its other flags are.
     */
    fun removeFromDisappearedInLayout(viewHolder: RecyclerView.ViewHolder?) {
        val value: ViewInfoStore.InfoRecord? =
            (this.vera as SimpleArrayMap<RecyclerView.ViewHolder?, ViewInfoStore.InfoRecord?>).get(viewHolder)
        if (value == null) {
            return
        }
        value.flags = value.flags and 1.inv()
    }

    /**
     * Scans the sparse array from its end for the same instance and marks only the first match
     * found. Afterwards it also drops and recycles the holder's record in the map.
     */
    fun removeViewHolder(view: RecyclerView.ViewHolder?) {
        val holders = this.sessione as LongSparseArray<RecyclerView.ViewHolder?>
        var index: Int = holders.size() - 1
        while (index >= 0) {
            if (view !== holders.valueAt(index)) {
                index--
                continue
            }
            val values = holders.values
            // A slot already marked DELETED is left alone. Otherwise it is marked and garbage is
            // set, so the array knows it holds deleted entries.
            if (values[index] !== ArraySetJvmUtil.DELETED) {
                values[index] = ArraySetJvmUtil.DELETED
                holders.garbage = true
            }
            break
        }
        val remove: ViewInfoStore.InfoRecord? =
            (this.vera as SimpleArrayMap<RecyclerView.ViewHolder?, ViewInfoStore.InfoRecord?>).remove(view)
        if (remove != null) {
            remove.flags = 0
            remove.preInfo = null
            remove.postInfo = null
            ViewInfoStore.InfoRecord.sPool.release(remove)
        }
    }

    /**
     * Passes the factory to the wrapped chunk-source factory and returns this for chaining.
     */
    override fun setSubtitleParserFactory(key: YieldContext.Key): DashChunkSource.Factory {
        (this.vera as RoomOpenHelper).setSubtitleParserFactory(key)
        return this
    }

    /**
     * The caller supplies classId and both role objects, and no check ties them together.
     */
    constructor(vera: Any?, classId: Int, sessione: Any?) : super() {
        this.classId = classId
        this.vera = vera
        this.sessione = sessione
    }

    constructor(oggPacket: OggPacket?, stato: AvvioFilm.Stato) : super() {
        this.classId = 11
        this.vera = oggPacket
        this.sessione = stato
    }

    /**
     * Builds the insert adapter on the same database, so insertPreference and getLongValue both
     * work against it.
     */
    constructor(database: WorkDatabase_Impl?) : super() {
        this.classId = 1
        this.vera = database
        this.sessione = `WorkTagDao_Impl$1`(database, 2)
    }

    /**
     * Only classId 10 gets an empty map and sparse array; any other value leaves both fields null.
     */
    constructor(classId: Int, marker: Byte) : super() {
        this.classId = classId
        when (classId) {
            10 -> {
                this.vera = SimpleArrayMap<RecyclerView.ViewHolder?, ViewInfoStore.InfoRecord?>()
                this.sessione = LongSparseArray<RecyclerView.ViewHolder?>()
            }
            else -> {}
        }
    }

    /**
     * Sizes the null-filled output array to the list, one slot per format, which createTracks
     * fills.
     */
    constructor(list: List<Format?>) : super() {
        this.classId = 9
        this.vera = list
        this.sessione = arrayOfNulls<TrackOutput>(list.size)
    }

    /**
     * Keeps the two controls under classId 7.
     */
    constructor(videoFrameReleaseControl: VideoFrameReleaseControl, renderControl: VideoFrameRenderControl) : super() {
        this.classId = 7
        this.vera = videoFrameReleaseControl
        this.sessione = renderControl
        val builder: Format.Builder = Format.Builder()
        Format(builder)
    }

    /**
     * Only vera is set here, and sessione stays null.
     */
    constructor(mainActivity: MainActivity) : super() {
        this.classId = 5
        this.vera = mainActivity
    }

    /**
     * The two lambdas share the given type and differ only in their second argument, 0 or 1. They
     * supply the two HandlerThreads that createAdapter reads from sessione and vera.
     */
    constructor(type: Int) : super() {
        this.classId = 6
        vera = `AsynchronousMediaCodecAdapter$Factory$$ExternalSyntheticLambda0`(type, 0)
        sessione = `AsynchronousMediaCodecAdapter$Factory$$ExternalSyntheticLambda0`(type, 1)
    }

    /**
     * Stores the application context rather than the activity, and sessione holds the base factory
     * that createDataSource wraps.
     */
    constructor(mainActivity: MainActivity, baseDataSourceFactory: DataSource.Factory?) : super() {
        this.classId = 4
        vera = mainActivity.applicationContext
        sessione = baseDataSourceFactory
    }
}
