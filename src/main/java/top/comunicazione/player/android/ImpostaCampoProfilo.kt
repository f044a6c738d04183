package top.comunicazione.player.android

import top.comunicazione.player.core.Profili

/** Imposta (`true`/`false`) o azzera (`null`) un campo del profilo `n` di una lista, poi sincronizza. */
suspend fun Applicazione.impostaCampoProfilo(
    lista: String,
    n: Int,
    valore: Boolean?,
    campo: String,
) {
    archivio.aggiorna(lista) { v ->
        val p = Profili.campi(n, v.extra)
        // A null value removes the key rather than storing false.
        val nuovi = if (valore == null) p - campo else p + (campo to valore)
        v.copy(extra = Profili.conCampi(v.extra, n, nuovi))
    }
    datiLista = datiListaStato + 1
    // Sync failures are ignored; the local change is already saved.
    try { portabilita.giro(true) } catch (_: Exception) {}
}
