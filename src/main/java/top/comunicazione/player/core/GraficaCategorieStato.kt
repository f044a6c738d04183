package top.comunicazione.player.core

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.referentialEqualityPolicy
import androidx.compose.runtime.setValue
import kotlin.jvm.Volatile

/** Lettura delle immagini delle categorie dal backend, con l'ETag salvato o null. */
typealias ScaricaGrafica = suspend (etag: String?) -> Risposta

/**
 * Stato Compose della grafica per categoria: parte dagli indici in memoria e li
 * aggiorna quando arriva una versione diversa.
 */
class GraficaCategorieStato(
    private val memoria: KeyValueStore,
    private val scarica: ScaricaGrafica?,
) {
    /**
     * Referential equality: every new Voci instance counts as a change, even when it equals the
     * previous one.
     */
    var voci by mutableStateOf(
        // mostra subito la grafica salvata in memoria
        daMemoria(memoria),
        referentialEqualityPolicy(),
    )
        private set

    /**
     * Volatile, so a check in versione on another thread sees the latest flag.
     */
    @Volatile
    var inVolo: Boolean = false
        private set

    suspend fun aggiorna() {
        inVolo = true
        try {
            voci = aggiorna(memoria, scarica)
        } finally {
            // Cleared in finally, so a failed or cancelled update does not block later ones.
            inVolo = false
        }
    }

    /** Se la versione è valida, diversa dall'attuale e nessun aggiornamento è in corso,
     *  scarica e applica la nuova grafica; restituisce true solo in quel caso. */
    suspend fun versione(nuovaVersione: String?): Boolean {
        if (nuovaVersione.isNullOrBlank()) return false
        if (nuovaVersione == voci.v) return false
        if (inVolo) return false
        aggiorna()
        return true
    }

    companion object {
        /** {v, voci: [{sez, cat, chiave, sfondo, cerchio}]}; null se illeggibile. */
        private fun leggi(testo: String?): GraficaCategorie.Voci? = try {
            Xui.obj(Xui.parse(testo))?.let { m ->
                val voci = Xui.arr(m["voci"]).orEmpty().mapNotNull { Xui.obj(it) }.map { v ->
                    GraficaCategorie.Voce(Xui.stringa(v["sez"]).orEmpty(), Xui.stringa(v["cat"]).orEmpty(),
                        Xui.stringa(v["chiave"]).orEmpty(),
                        GraficaCategorie.Grafica(Xui.stringa(v["sfondo"]), Xui.stringa(v["cerchio"])))
                }
                GraficaCategorie.Voci(Xui.stringa(m["v"]), voci, voci.associateBy { it.chiave },
                    voci.associateBy { it.sez + "|" + it.chiave })
            }
        } catch (_: Exception) { null }

        /** La grafica salvata in memoria, o quella vuota. */
        fun daMemoria(memoria: KeyValueStore): GraficaCategorie.Voci =
            leggi(memoria.get("grafica_categorie")) ?: GraficaCategorie.Voci.VUOTE

        /** Rilegge con l'ETag salvato: un 200 leggibile si salva e torna; altrimenti resta quella in memoria. */
        suspend fun aggiorna(memoria: KeyValueStore, scarica: ScaricaGrafica?): GraficaCategorie.Voci {
            val r = scarica?.invoke(memoria.get("grafica_categorie_etag")) ?: return daMemoria(memoria)
            val letta = if (r.status == 200) leggi(r.body) else null
            if (letta == null) return daMemoria(memoria)
            memoria.set("grafica_categorie", r.body)
            r.header("ETag")?.let { memoria.set("grafica_categorie_etag", it) }
            return letta
        }
    }
}
