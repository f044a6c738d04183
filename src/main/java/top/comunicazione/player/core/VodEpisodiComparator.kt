/*
 * Compares two values by the criterion chosen by the tipo fixed at construction; each branch casts
 * both arguments to the type that criterion expects, so a comparator only works on elements of
 * that type and throws ClassCastException on any other. Branches that pass b before a sort in
 * descending order: newest recording, most requested host, longest cookie path, most viewed
 * variant, latest year, largest occupancy, newest download. Any tipo above 28 falls back to
 * episode number ascending.
 */
package top.comunicazione.player.core

import java.util.Locale
import kotlin.comparisons.compareValues

// Comparatori degli ordinamenti dell'app; tipo sceglie quale criterio usare

class VodEpisodiComparator(val tipo: Int) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int = when (tipo) {
        // Season keys are compared as numbers, so "10" follows "2"; a key that is not a number
        // counts as 0.0 and sorts with "0".
        0 -> compareValues((a as String).toDoubleOrNull() ?: 0.0, (b as String).toDoubleOrNull() ?: 0.0)
        1 -> compareValues((b as Registrazione).startTs, (a as Registrazione).startTs)
        2 -> compareValues(((a as Map.Entry<*, *>).value as CacheDispositivo.Posto).uso,
            ((b as Map.Entry<*, *>).value as CacheDispositivo.Posto).uso)
        3 -> compareValues((a as Pair<*, *>).first as String, (b as Pair<*, *>).first as String)
        4 -> compareValues(((b as Map.Entry<*, *>).value as ContiImmagini.Host).richieste,
            ((a as Map.Entry<*, *>).value as ContiImmagini.Host).richieste)
        5 -> compareValues((b as DashRete.Biscotti.Uno).percorso.length, (a as DashRete.Biscotti.Uno).percorso.length)
        // Ranks by position in the SD to 4K list with b first, so 4K sorts first; an unlisted
        // label gets index -1 and sorts last.
        6 -> compareValues(listOf("SD", "HD", "FHD", "4K").indexOf(b as String),
            listOf("SD", "HD", "FHD", "4K").indexOf(a as String))
        7 -> compareValues((b as Diretta.Variante).visioni, (a as Diretta.Variante).visioni)
        8 -> compareValues((a as DiscoImmagini.Voce).ultimoUso, (b as DiscoImmagini.Voce).ultimoUso)
        9 -> compareValues((b as Diretta.Variante).visioni, (a as Diretta.Variante).visioni)
        10 -> compareValues((a as Canale).nome.lowercase(Locale.ROOT), (b as Canale).nome.lowercase(Locale.ROOT))
        11 -> compareValues((b as Canale).nome.lowercase(Locale.ROOT), (a as Canale).nome.lowercase(Locale.ROOT))
        12 -> compareValues(Ordinamento.senzaArticolo((a as Titolo).nome), Ordinamento.senzaArticolo((b as Titolo).nome))
        // A missing year becomes Int.MIN_VALUE, so in this descending order titles without a year
        // end up last.
        13 -> compareValues((b as Titolo).anno ?: Int.MIN_VALUE, (a as Titolo).anno ?: Int.MIN_VALUE)
        14 -> compareValues((a as Episodio).numero, (b as Episodio).numero)
        15 -> compareValues(Ordinamento.senzaArticolo((a as PilloleGenere.Pillola).nome),
            Ordinamento.senzaArticolo((b as PilloleGenere.Pillola).nome))
        16 -> compareValues((a as Portabilita.Voce).at, (b as Portabilita.Voce).at)
        17 -> compareValues((a as Map.Entry<*, *>).key as String, (b as Map.Entry<*, *>).key as String)
        18 -> compareValues((a as Profilo).n, (b as Profilo).n)
        19 -> compareValues(RaggruppaTitoli.rangoDi((a as Versione).q), RaggruppaTitoli.rangoDi((b as Versione).q))
        20 -> {
            // posizione nell'ordine delle sezioni: i generi stanno al posto di «genere:*», gli sconosciuti in fondo
            val ordine = RigheHome.ORDINE_SEZIONE
            val rigaA = a as RigheHome.Riga
            var primo = ordine.indexOf(rigaA.id)
            // For example, "genere:azione" not listed by id takes the position of "genere:*"; any
            // other unlisted id gets ordine.size and sorts after every listed section.
            if (primo < 0) primo = if (rigaA.id.startsWith("genere:")) ordine.indexOf("genere:*") else ordine.size
            val rigaB = b as RigheHome.Riga
            var secondo = ordine.indexOf(rigaB.id)
            if (secondo < 0) secondo = if (rigaB.id.startsWith("genere:")) ordine.indexOf("genere:*") else ordine.size
            compareValues(primo, secondo)
        }
        21 -> compareValues(((b as Map.Entry<*, *>).value as Scaricati.Occupato).byte,
            ((a as Map.Entry<*, *>).value as Scaricati.Occupato).byte)
        22 -> compareValues((b as Scaricato).creato, (a as Scaricato).creato)
        23 -> compareValues((a as Episodio).numero, (b as Episodio).numero)
        24 -> compareValues((a as Episodio).numero, (b as Episodio).numero)
        25 -> compareValues((a as String).toDoubleOrNull() ?: 0.0, (b as String).toDoubleOrNull() ?: 0.0)
        26 -> compareValues((a as Episodio).numero, (b as Episodio).numero)
        27 -> compareValues((a as String).toDoubleOrNull() ?: 0.0, (b as String).toDoubleOrNull() ?: 0.0)
        28 -> compareValues((a as Episodio).numero, (b as Episodio).numero)
        else -> compareValues((a as Episodio).numero, (b as Episodio).numero)
    }
}
