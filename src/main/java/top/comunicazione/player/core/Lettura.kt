package top.comunicazione.player.core

import java.io.Reader

/**
 * Lettura a flusso di un elenco del pannello (l'array di get_vod_streams) dentro un
 * [Elenco.Costruttore]: le voci si leggono una alla volta, senza tenere il JSON intero.
 * Ogni valore dice quali campi della voce fanno da id, nome ed estensione.
 */
enum class Lettura(val id: String, val nome: String, val estensione: String) {
    FILM("stream_id", "name", "container_extension");

    /** Il corpo non è un array di voci leggibile. */
    class NonValida : Exception("elenco non valido")

    companion object {
        /** Legge le voci in [c]; [controllo] gira a ogni voce (e può interrompere lanciando). */
        fun leggi(r: Reader, campi: Lettura, c: Elenco.Costruttore, controllo: () -> Unit) {
            try {
                Xui.perElementoArray(r) { voce ->
                    controllo()
                    val m = Xui.obj(voce) ?: return@perElementoArray
                    val id = Xui.stringa(m[campi.id])?.toDoubleOrNull()?.toLong() ?: return@perElementoArray
                    if (c.n == c.ids.size) {
                        val n = c.n * 2
                        c.ids = c.ids.copyOf(n); c.nomi = c.nomi.copyOf(n); c.ext = c.ext.copyOf(n)
                        c.aggiunti = c.aggiunti.copyOf(n); c.icone = c.icone?.copyOf(n)
                    }
                    val ext = Xui.stringa(m[campi.estensione])?.takeIf { it.isNotBlank() }
                    var e = c.estensioni.indexOf(ext)
                    if (e < 0) { c.estensioni.add(ext); e = c.estensioni.size - 1 }
                    c.ids[c.n] = id
                    c.nomi[c.n] = Xui.stringa(m[campi.nome])
                    c.ext[c.n] = e.toByte()
                    c.aggiunti[c.n] = Xui.stringa(m["added"])?.toDoubleOrNull()?.toLong() ?: 0L
                    c.icone?.set(c.n, Xui.stringa(m["stream_icon"]))
                    c.n++
                }
            } catch (e: IllegalArgumentException) {
                throw NonValida()
            }
        }
    }
}
