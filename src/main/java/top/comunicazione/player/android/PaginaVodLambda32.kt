/*
 * Bundles several callbacks into one Function1 whose behaviour is fixed by the classId given at
 * construction. invoke casts its argument to the type that branch expects. It then either rewrites
 * persisted lists through Applicazione (resume positions, favourite channels, channel history,
 * playlist expiry) or navigates to a detail page or home entry. All branches read or write state
 * held on the shared Applicazione, so results depend on what earlier calls stored there. Branches
 * 1, 3, 5 and 6 return a value; the rest return Unit.
 */
package top.comunicazione.player.android

import kotlin.math.floor
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import top.comunicazione.player.core.Canale
import top.comunicazione.player.core.Connessioni.Lettura
import top.comunicazione.player.core.Correlati.Correlato
import top.comunicazione.player.core.HomeStato.Voce
import top.comunicazione.player.core.Parentale
import top.comunicazione.player.core.Ripresa
import top.comunicazione.player.core.Scadenza
import top.comunicazione.player.core.Vita
import top.comunicazione.player.core.Xui
import top.comunicazione.player.core.XxxRicerca

class PaginaVodLambda32(private val applicazione: Applicazione, private val classId: Int) :
    kotlin.jvm.functions.Function1<Any, Any> {
    /**
     * p0 must have the type the selected branch casts to; any other type fails with
     * ClassCastException at the cast.
     */
    override fun invoke(p0: Any): Any {
        when (classId) {
            0 -> { // registra la ripresa (solo se la cronologia è accesa)
                val ripresa = p0 as Ripresa
                // With history off nothing is recorded, not even the Xxx movie positions below.
                if (applicazione.noCronologia()) return Unit

                val richiesta = applicazione.playerAperto?.richiesta
                // The player's request takes priority over the open detail page here; with
                // neither, the tracking check is skipped and the position is recorded normally.
                val titolo = richiesta?.titolo ?: applicazione.schedaAperta?.titolo
                val durata = ripresa.duration
                val tempo = ripresa.resumeTime
                val vodId = ripresa.itemId
                val serie = ripresa.serie
                if (titolo != null) {
                    val playlist = applicazione.archivio.selezionata()?.playlistName
                    // Titolo non tracciabile: niente cronologia, al più le posizioni Xxx dei film.
                    if (!(applicazione.saputeDellaLista(playlist).sezioni.contains(
                            if (serie) "series" else "movies"
                        ) && Parentale.tracciabile(
                            titolo.categoryId, applicazione.adultePerSezione(
                                if (serie) "series" else "movies"
                            )
                        ))
                    ) {
                        // The entry for vodId moves to the front, so [A, vodId, B] becomes [vodId,
                        // A, B], and only the newest 60 are kept.
                        if (!serie && applicazione.stileModerno.acceso) {
                            val memoria = applicazione.memoria
                            val ordine = XxxRicerca.Cercati.tutte(memoria)
                                .filterNot { it["id"] == vodId }.toMutableList()
                            ordine.add(0, mapOf("id" to vodId, "t" to tempo, "d" to durata))
                            memoria.set(
                                "xxx_posizioni", Xui.serializza(
                                    ordine.take(60)
                                )
                            )
                        }
                        return Unit
                    }
                }

                var stato = applicazione.riprese(serie)
                applicazione.archivio
                val episodeId = ripresa.episodeId

                // Positions under 5 seconds leave stato as loaded, though it is still written back
                // below.
                if (tempo >= 5) {
                    // For series every entry of the same show is dropped whatever its episode, so
                    // a show keeps a single slot; for movies the episode must match too.
                    val ripulita = stato.filterNot { it.itemId == vodId && (serie || it.episodeId == episodeId) }
                    // Visto fino in fondo (ultimi 3 minuti o 95%): esce dalla lista.
                    val finita = durata > 0 && (tempo >= durata - 180 || tempo >= durata * 0.95)
                    stato = if (finita) {
                        ripulita
                    } else {
                        (listOf(ripresa) + ripulita).take(30)
                    }
                }

                // This list is keyed by show and episode together, so each episode keeps its own
                // position; at most 60 are kept.
                if (serie && episodeId != null) {
                    val testa = applicazione.extraLista("ultimiEpisodiSerie").toMutableList()
                    testa.removeAll { it["itemId"] == vodId && it["episodeId"] == episodeId }
                    testa.add(
                        0, mapOf(
                            "itemId" to vodId, "episodeId" to episodeId, "resumeTime" to tempo,
                            "duration" to durata
                        )
                    )
                    applicazione.scriviExtra(testa.take(60), "ultimiEpisodiSerie")
                }

                applicazione.scriviExtra(stato.map {
                    mapOf(
                        "itemId" to it.itemId, "episodeId" to it.episodeId,
                        "resumeTime" to it.resumeTime, "duration" to it.duration,
                        "type" to if (it.serie) "series" else "movie"
                    )
                }, Applicazione.campoContinua(serie))

                // The lookup order is reversed from above: detail page first, then player. With
                // neither, the title list is not updated.
                val titoloVisto = applicazione.schedaAperta?.titolo
                    ?: (applicazione.playerAperto?.richiesta)?.titolo ?: return Unit
                val vistiTesta = applicazione.continuaVod(serie).toMutableList()
                vistiTesta.removeAll { it.id == titoloVisto.id }
                // The title returns to the front only if it still has a resume entry, so a
                // finished title also drops out of this list.
                if (stato.any { it.itemId == titoloVisto.id }) vistiTesta.add(0, titoloVisto)
                applicazione.scriviExtra(
                    vistiTesta.map { Applicazione.mappaDi(it) },
                    Applicazione.campoContinua(serie) + "Titoli"
                )
                return Unit
            }
            1 -> { // toggle preferito
                val canale = p0 as Canale
                val lista = applicazione.extraCanali("favoritesLiveTV").toMutableList()
                // removeAll reports whether the channel was present, which decides between
                // removing and adding.
                val rimosso = lista.removeAll { it.streamId == canale.streamId }
                if (!rimosso) lista.add(canale)
                applicazione.scriviExtra(lista.map { canale -> Applicazione.mappaDi(canale) }, "favoritesLiveTV")
                suAvviso(if (rimosso) "Canale tolto dai preferiti" else "Canale aggiunto ai preferiti")
                // Returns true when the channel is now a favourite.
                return !rimosso
            }
            2 -> { // traccia storia
                val canale = p0 as Canale
                // Clearing canaleInVisione means no channel counts as being watched while history
                // is off.
                if (applicazione.noCronologia()) {
                    applicazione.canaleInVisione = null
                    return Unit
                }
                val lista = applicazione.extraLista("channelHistory").toMutableList()
                lista.removeAll { it["stream_id"] == canale.streamId }
                // The entry is stamped with orologio's value under "visto", which branch 5 reads
                // back; the newest 50 are kept.
                lista.add(0, Applicazione.mappaDi(canale) + ("visto" to applicazione.orologio.invoke()))
                applicazione.scriviExtra(lista.take(50), "channelHistory")
                applicazione.canaleInVisione = canale.streamId
                // seguiInOnda runs in a coroutine on applicazione.scope; invoke returns without
                // waiting for it.
                applicazione.scope.launch { applicazione.seguiInOnda(canale) }
                return Unit
            }
            3 -> {
                val stato = p0 as Vita.Stato
                // Only ultimaAzione is replaced; every other field is copied from the incoming
                // state.
                return stato.copy(ultimaAzione = applicazione.ultimaAzione)
            }
            4 -> { // scadenza letta per la lista selezionata
                val l = p0 as Lettura
                val mappa = applicazione.scadenze
                val lista = applicazione.archivio.selezionata()?.playlistName

                val nuovo = Scadenza.Info(l.scadenza, l.stato)
                // Nothing is written when no list is selected or the stored info is already equal.
                if (lista.isNullOrEmpty() || mappa.liste[lista] == nuovo) return Unit

                // The in-memory map is updated first, so if the write below throws, it is
                // swallowed and memory and storage disagree.
                mappa.liste = mappa.liste + (lista to nuovo)

                try {
                    mappa.memoria.set("scadenze_liste",
                        Xui.serializza(
                            mappa.liste.mapValues {
                                mapOf(
                                    "exp" to it.value.exp,
                                    "stato" to it.value.stato
                                )
                            }
                        )
                    )
                } catch (_: Exception) {
                }
                return Unit
            }
            5 -> { // voce della storia → (Canale, milliseconds)
                val mappa = p0 as Map<String, Any>
                val canale = applicazione.canaleDa(mappa)
                val visto = mappa["visto"]
                // Normalises visto to text before parsing; null and unexpected types give null.
                val testo = when (visto) {
                    null -> null
                    is String -> visto
                    is Int, is Long -> visto.toString()
                    is kotlin.Number -> {
                        val v = (visto as kotlin.Number).toDouble()
                        // A whole double such as 1.7E12 becomes "1700000000000"; a fraction such
                        // as 1.5 stays "1.5".
                        if (v == floor(v) && Math.abs(v) < 1e15) v.toLong().toString() else v.toString()
                    }
                    is Boolean -> visto.toString()
                    else -> null
                }
                // Fractions are truncated (1.5 gives 1); a non-numeric string or a Boolean yields
                // null milliseconds.
                val milliseconds = testo?.toDoubleOrNull()?.toLong()
                return Pair(canale, milliseconds)
            }
            6 -> {
                val id = p0 as String
                // runBlocking holds the calling thread until di(id) completes.
                return runBlocking { applicazione.tabelleArchivio.di(id) }
            }
            7 -> { // campionati
                val voce = p0 as Voce
                vaiVoce(applicazione, voce, "campionati")
                return Unit
            }
            8 -> {
                val voce = p0 as Voce
                Ordine.XxxvaiVoce(applicazione, voce)
                return Unit
            }
            9 -> {
                val correlato = p0 as Correlato
                // The action is logged before the detail page opens.
                applicazione.azione("scheda", "correlato " + correlato.titolo.id)
                applicazione.apriScheda(correlato.titolo)
                return Unit
            }
            10 -> { // → VisualizzaTutto
                val voce = p0 as Voce
                vaiVoce(applicazione, voce, "tutto")
                return Unit
            }
            else -> { // → VisualizzaTutto
                val voce = p0 as Voce
                vaiVoce(applicazione, voce, "tutto")
                return Unit
            }
        }
    }
}
