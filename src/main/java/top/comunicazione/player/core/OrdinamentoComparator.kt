/*
 * Builds Comparators, most by adding one tie-breaker to a given base comparator: numeric id,
 * aggiunto time, normalized name or a numeric "t" value.
 */
package top.comunicazione.player.core

val valoreComparator: (HashMap<String, Long>) -> Comparator<String> =
    { valori: HashMap<String, Long> ->
        compareBy<String> { valori[it] ?: 0L }
    }

val arrivoProgrammaComparator: (Comparator<Titolo>) -> Comparator<Titolo> =
    { base: Comparator<Titolo> ->
        base.thenByDescending { it.id.toLongOrNull() ?: Long.MIN_VALUE }
    }

val pillolaComparator: (Comparator<PilloleGenere.Pillola>) -> Comparator<PilloleGenere.Pillola> =
    { base: Comparator<PilloleGenere.Pillola> ->
        base.thenBy { RigheHome.normalizza(it.nome) }
    }

val PresenteComparator: (String) -> Comparator<Playlist> =
    { c: String ->
        compareBy<Playlist> { it.playlistName == c }
    }

val AposizioneComparator: (ArrayList<String>) -> Comparator<String> =
    { c: ArrayList<String> ->
        compareBy<String> { i: String ->
            c.indexOf(i).takeIf { it >= 0 } ?: Int.MAX_VALUE
        }
    }

val BOTTOM_FILTER_COMPARATOR: (Comparator<Titolo>) -> Comparator<Titolo> =
    { base: Comparator<Titolo> ->
        base.thenByDescending { it.aggiunto ?: Long.MIN_VALUE }
    }

val direttaNomeComparator: (Comparator<Titolo>) -> Comparator<Titolo> =
    { base: Comparator<Titolo> ->
        base.thenBy { RigheHome.normalizza(it.nome) }
    }

val comparatorePreferiteSezione: (Comparator<Titolo>) -> Comparator<Titolo> =
    { base: Comparator<Titolo> ->
        base.thenByDescending { it.id.toLongOrNull() ?: Long.MIN_VALUE }
    }

val ottobreComparator: (Comparator<Map<String, Any?>>) -> Comparator<Map<String, Any?>> =
    { base: Comparator<Map<String, Any?>> ->
        base.thenByDescending { Xui.stringa(it["t"])?.toDoubleOrNull() ?: 0.0 }
    }
