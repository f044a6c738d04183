/*
 * Sonda is one class that plays several roles, picked at construction. The object in app fits the
 * role: the application used to send diagnostics, a map from host name to counters, a float tween
 * spec that animation calls are handed to, or an int map of keyframes. invii is a duration in
 * milliseconds for the animation roles and a running count of recorded results or sent reports for
 * the others. Each method casts app to the type it expects, so a method called on an instance
 * built for another role throws ClassCastException.
 */
package top.comunicazione.player.android

import androidx.collection.MutableIntObjectMap
import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.AnimationVector
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.FloatTweenSpec
import androidx.compose.animation.core.KeyframesSpec
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.VectorizedDurationBasedAnimationSpec
import androidx.compose.animation.core.VectorizedFloatAnimationSpec
import kotlinx.coroutines.launch
import top.comunicazione.player.core.ContiImmagini
import top.comunicazione.player.core.Xui

/**
 * Classe a più usi: [classId] indica quale, e [app] contiene l'oggetto relativo
 * (applicazione, mappa dei conteggi per host, specifica di animazione o mappa dei keyframe).
 */
@Suppress("UNCHECKED_CAST")
class Sonda(invii: Int, val classId: Int, var app: Any?) : VectorizedDurationBasedAnimationSpec<AnimationVector> {

    /**
     * With tipo 5 this builds the host-counter form, with duration 0 and an empty LinkedHashMap
     * that keeps insertion order. Any other tipo builds the keyframe form with a 300 ms duration,
     * and tipo itself becomes classId.
     */
    constructor(tipo: Int) : this(if (tipo == 5) 0 else 300, tipo, if (tipo == 5) LinkedHashMap<String, ContiImmagini.Host>() else
        MutableIntObjectMap<KeyframesSpec.KeyframeEntity<Float>>())

    /**
     * The tween lasts invii ms, the same value durationMillis reports, so getDurationNanos matches
     * the delegated spec's own length while invii keeps its starting value.
     */
    constructor(invii: Int, easing: Easing) : this(
        invii,
        3,
        VectorizedFloatAnimationSpec<AnimationVector>(FloatTweenSpec(duration = invii, easing = easing))
    )

    /**
     * classId 0 with no reports sent yet; this is the form invia needs.
     */
    constructor(applicazione: Applicazione) : this(0, 0, applicazione)

    var invii: Int = invii
        set(value) {
            field = value
        }

    /**
     * Builds a keyframe entity for valore at time tempo through a fresh KeyframesSpecConfig and
     * stores it in the keyframe map under tempo. A later call with the same tempo replaces the
     * earlier entry.
     */
    fun at(valore: Float, tempo: Int): KeyframesSpec.KeyframeEntity<Float> {
        val keyframeEntity = KeyframesSpec.KeyframesSpecConfig<Float>().run { valore at tempo }
        val intObjectMap = app as MutableIntObjectMap<KeyframesSpec.KeyframeEntity<Float>>
        intObjectMap.set(tempo, keyframeEntity)
        return keyframeEntity
    }

    /**
     * Sorts an HTTP status into the named host's counters and returns the new invii total. 304 is
     * tested before the 2xx range, and only 2xx adds dimensione to byte_. 404 and 410 count as
     * missing, 429 and 503 as throttled, and anything else, such as 301 or 500, as an error.
     * Example: with invii at 4, a 200 of 1500 bytes raises ok by one and byte_ by 1500, then
     * returns 5. It is synchronized so that concurrent results do not lose increments.
     */
    @Synchronized
    fun esito(codice: Int, dimensione: Long, nomeHost: String): Int {
        val host = host(nomeHost)
        if (codice == 304) {
            host.nonModificate++
        } else if (codice in 200..299) {
            host.ok++
            host.byte_ += dimensione
        } else if (codice == 404 || codice == 410) {
            host.assenti++
        } else if (codice == 429 || codice == 503) {
            host.troppe++
        } else {
            host.errori++
        }
        val invii1 = invii + 1
        invii = invii1
        return invii1
    }

    override val delayMillis: Int
        get() = 0

    /**
     * The length comes from invii, so changing invii also changes the animation duration.
     */
    override val durationMillis: Int
        get() = invii

    override fun getDurationNanos(
        initialValue: AnimationVector,
        targetValue: AnimationVector,
        initialVelocity: AnimationVector
    ): Long {
        // Converts milliseconds to nanoseconds: 300 ms gives 300,000,000 ns.
        return durationMillis * 1000000L
    }

    override fun getEndVelocity(
        initialValue: AnimationVector,
        targetValue: AnimationVector,
        initialVelocity: AnimationVector
    ): AnimationVector {
        // The end velocity is the delegate's velocity sampled at the full duration. app must be a
        // VectorizedFloatAnimationSpec, as the easing constructor sets it.
        val vectorizedFloatAnimationSpec = app as VectorizedFloatAnimationSpec<AnimationVector>
        val durationNanos = getDurationNanos(initialValue, targetValue, initialVelocity)
        return vectorizedFloatAnimationSpec.getVelocityFromNanos(
            durationNanos,
            initialValue,
            targetValue,
            initialVelocity
        )
    }

    override fun getValueFromNanos(
        playTimeNanos: Long,
        initialValue: AnimationVector,
        targetValue: AnimationVector,
        initialVelocity: AnimationVector
    ): AnimationVector {
        return (app as VectorizedFloatAnimationSpec<AnimationVector>).getValueFromNanos(playTimeNanos, initialValue, targetValue, initialVelocity)
    }

    override fun getVelocityFromNanos(
        playTimeNanos: Long,
        initialValue: AnimationVector,
        targetValue: AnimationVector,
        initialVelocity: AnimationVector
    ): AnimationVector {
        return (app as VectorizedFloatAnimationSpec<AnimationVector>).getVelocityFromNanos(playTimeNanos, initialValue, targetValue, initialVelocity)
    }

    override fun toString(): String {
        // With classId 1 it formats invii as endReason and app, cast to AnimationState, as
        // endState. Other ids fall back to the default object text.
        return when (classId) {
            1 -> {
                "AnimationResult(endReason=" + invii.toString() + ", endState=" + (app as AnimationState<*, *>) + ")"
            }
            else -> super.toString()
        }
    }

    /**
     * Returns the counters for nome, creating and inserting a zeroed Host the first time, so each
     * name maps to one shared Host. It shares the map's lock with esito and riga.
     */
    @Synchronized
    fun host(nome: String): ContiImmagini.Host {
        val host = (app as LinkedHashMap<String, ContiImmagini.Host>).getOrPut(nome) { ContiImmagini.Host() }
        return host
    }

    /**
     * Sends one diagnostic report in the background. Unless forza is true, it sends only when a
     * current config exists and its sonda_attiva entry is the Boolean true. Each instance sends at
     * most 100 reports, counted by invii, and a missing did or segreto silently drops the report.
     */
    fun invia(
        str: String?,
        dati: Map<String, Any?>,
        forza: Boolean
    ) {
        val app = this.app as Applicazione
        if (!forza) {
            val conf = app.config.corrente ?: return
            if (conf["sonda_attiva"] != true) return
        }
        if (invii < 100) {
            val did = app.identita.did() ?: return
            val segreto = app.identita.segreto() ?: return
            val m = mutableMapOf<String, Any?>("did" to did)
            m.put("sec", segreto)
            val pagina = app.navigazione.corrente.name.lowercase()
            m.put("pagina", pagina)
            m.put("motivo",str)
            m.put("piattaforma","android")
            m.put("app", "0.1.151")
            m.put("modello", Applicazione.modello)
            m.put("firmware", "Android ${android.os.Build.VERSION.RELEASE}")
            m.put("t", System.currentTimeMillis())
            // dati is added last, so its entries override the built-in keys such as t or pagina.
            m.putAll(dati)
            // The count rises before the request runs, so failed sends still use up the limit.
            invii++
            app.scope.launch {
                try {
                    // Posts the serialized map as UTF-8 plain text to _bo/diagnostica under
                    // appPath, ignoring any exception.
                    app.domini.fetch(app.domini.appPath() + "_bo/diagnostica", "POST", mapOf("Content-Type" to "text/plain;charset=UTF-8"), Xui.serializza(m))
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Summarizes up to 12 hosts, ordered by request count from highest. Each entry holds the
     * host's counters plus its value from map, or 0 when the host is absent from map, and massimo
     * is passed through as massimoInsieme. Hosts with equal counts keep their insertion order
     * because the sort is stable.
     */
    @Synchronized
    fun riga(map: HashMap<String, Int>, massimo: Int): Map<String, Any> {
        return mapOf(
            "massimoInsieme" to massimo,
            "host" to (app as LinkedHashMap<String, ContiImmagini.Host>).entries.sortedWith(
                compareBy<Map.Entry<String, ContiImmagini.Host>> { -it.value.richieste }).take(12).map {
                    Triple(it.key, it.value, map.get(it.key)?.let { value -> value as Int } ?: 0) }
                .map {
                    mapOf(
                        "host" to it.first,
                        "richieste" to it.second.richieste,
                        "ok" to it.second.ok,
                        "304" to it.second.nonModificate,
                        "404" to it.second.assenti,
                        "429" to it.second.troppe,
                        "errori" to it.second.errori,
                        "annullate" to it.second.annullate,
                        "dalDisco" to it.second.dalDisco,
                        "byte" to it.second.byte_,
                        "insieme" to it.third)
                })
    }

    override val isInfinite: Boolean
        get() = false
}
