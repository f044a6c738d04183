/*
 * Holds one of two function objects chosen by classId. A private constructor stores untyped slots,
 * and each public constructor fills them in its own order. Body 0 merges received portability
 * entries into the profile map: it keeps only entries that may be overwritten, applies them,
 * reports their count through a shared IntRef, and rebuilds the fingerprint snapshot. Body 1 opens
 * an episode, in a coroutine when a version is given and directly otherwise.
 */
package top.comunicazione.player.core

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import top.comunicazione.player.android.Applicazione
import top.comunicazione.player.android.apriEpisodio
import top.comunicazione.player.android.apriEpisodioCon

/** Applica le voci ricevute allo stato della portabilità ([classId] 0) oppure apre un episodio ([classId] 1). */
@Suppress("UNCHECKED_CAST")
class SincroniaLambda5 private constructor(
    @JvmField val classId: Int,
    @JvmField val primo: Any?,
    @JvmField val mappa: Map<String, Any?>,
    @JvmField val secondo: Any?,
    @JvmField val terzo: Any?,
    @JvmField val numero: Long,
    @JvmField val quarto: Any?,
) : (Any?) -> Any? {

    /**
     * Slots: primo is the episode, mappa the extra map, secondo the title, terzo the scope, numero
     * the instant and quarto the application.
     */
    constructor(
        episodio: Episodio,
        istante: Long,
        titolo: Titolo,
        scope: CoroutineScope,
        applicazione: Applicazione,
        extra: Map<String, Any?>,
    ) : this(1, episodio, extra, titolo, scope, istante, applicazione)

    /**
     * Slots: primo is the client, mappa the profile, secondo the entries, terzo the counter,
     * numero the version and quarto the name, which is later stored as "p".
     */
    constructor(
        client: Sincronia,
        profilo: Map<String, Any?>,
        campi: ArrayList<Portabilita.Voce>,
        applicate: Ref.IntRef,
        versione: Long,
        nome: String,
    ) : this(0, client, profilo, campi, applicate, versione, nome)

    override fun invoke(arg: Any?): Any? {
        return when (classId) {
            0 -> {
                val client = primo as Sincronia
                val campi = secondo as ArrayList<Portabilita.Voce>
                val mappaProfili = client.conProfili(arg as Map<String, Any?>, mappa, false)
                val stato = Portabilita.stato(mappaProfili)
                val attuali = Portabilita.voci(mappaProfili)
                val istantanea = stato.istantanea
                // si applicano solo le voci non cambiate in locale (o cronologia non confermata)
                // e diverse da quanto ricevuto
                val dati = campi.filter { voce ->
                    val impronta = Portabilita.impronta(attuali[voce.id])
                    // A missing saved fingerprint counts as empty, so any non-empty local value
                    // looks like a local change.
                    val salvata = istantanea[voce.id] ?: ""
                    // Example: with saved "a", local "b" and received "c" on a non-cronologia
                    // entry, the entry is skipped. With saved "a", local "a" and received "c", it
                    // is applied.
                    !((impronta != salvata &&
                        (voce.tipo != "cronologia" || client.cronologiaConfermata.contains(voce.chiave))) ||
                        impronta == Portabilita.impronta(voce))
                }
                (terzo as Ref.IntRef).element = dati.size
                val lavoro = Portabilita.applica(mappaProfili, dati)
                val applicati = Portabilita.voci(lavoro)
                // Copied so that ids not in campi keep their old fingerprints.
                val nuovaIstantanea = LinkedHashMap(istantanea)
                for (voce in campi) {
                    val impronta = if (dati.contains(voce)) {
                        Portabilita.impronta(applicati[voce.id])
                    } else {
                        // A skipped entry that still differs from the received value keeps its old
                        // snapshot fingerprint, so the local change stays detectable.
                        if (Portabilita.impronta(voce) != Portabilita.impronta(attuali[voce.id])) {
                            continue
                        }
                        Portabilita.impronta(attuali[voce.id])
                    }
                    // An empty fingerprint removes the id from the snapshot instead of storing an
                    // empty value.
                    if (impronta.isEmpty()) {
                        nuovaIstantanea.remove(voce.id)
                        continue
                    }
                    nuovaIstantanea[voce.id] = impronta
                }
                // Replaces the whole portabilita entry. quarto must be a String, or the cast
                // throws.
                val portabilita = linkedMapOf<String, Any?>("v" to numero, "i" to nuovaIstantanea, "p" to quarto as String)
                lavoro + ("portabilita" to portabilita)
            }
            else -> {
                val versione = arg as Versione?
                val episodio = primo as Episodio
                val titolo = secondo as Titolo
                val applicazione = quarto as Applicazione
                // A null version opens the episode directly on the calling thread. A non-null one
                // launches in the captured scope.
                if (versione != null) {
                    (terzo as CoroutineScope).launch {
                        apriEpisodioCon(applicazione, titolo, episodio, versione, numero, titolo, mappa as Map<String, List<Episodio>>)
                    }
                } else {
                    apriEpisodio(applicazione, titolo, mappa as Map<String, List<Episodio>>, episodio, numero)
                }
                Unit
            }
        }
    }
}
