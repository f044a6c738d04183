package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState

import top.comunicazione.player.core.ArchivioStato
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.Xui

/** Carica categorie e canali live se non ancora presenti e li passa filtrati allo stato. */
internal suspend fun caricaCategorie(
    stato: ArchivioStato,
    applicazione: Applicazione,
    caricando: MutableState<Boolean>,
    versione: ParcelableSnapshotMutableIntState
) {
    // Loading happens once: when categories are present, caricando and the page are left
    // untouched.
    if (stato.categorie.isNotEmpty()) return
    try {
        val mappe = applicazione.catalogo.categorie("live")
        // Entries that are not maps are dropped. A missing id or name becomes an empty string.
        val categorie = mappe.filterIsInstance<Map<String, Any?>>().map { m ->
            Categoria(
                Xui.stringa(
                    m["category_id"]
                ).orEmpty(), Xui.stringa(m["category_name"]).orEmpty()
            )
        }
        val lint = applicazione.catalogo.canali("live", "tutti")
        stato.imposta(applicazione.filtro().categorie("live", categorie), lint)
    } catch (e: Exception) {
        suAvviso("Nessun canale con archivio")
    }
    // Reached on success and on failure alike, so the loading state always ends after a fetch
    // attempt.
    caricando.value = false
    Ordine.`PaginaArchivio$ridisegna`(versione)
}
