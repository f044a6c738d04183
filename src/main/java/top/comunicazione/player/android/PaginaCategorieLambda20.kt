/*
 * Two map transformers chosen by classId, each returning a copy of the input map with one entry
 * replaced for the category in riga under the key pair.first. Branch 0 rewrites "catBambino"; any
 * other classId rewrites "categorieProfilo".
 */
package top.comunicazione.player.android

import top.comunicazione.player.core.Categorie
import top.comunicazione.player.core.Parentale
import top.comunicazione.player.core.Profili

class PaginaCategorieLambda20(private val pair: Pair<*, *>, private val riga: Categorie.Riga, private val classId: Int): Function1<Any?, Any?> {
public operator override fun invoke(p: Any?): Any? = when(classId) {
0 -> {
    val it = p as Map<String, Any?>
    val bambini = Profili.categorieBambino(it)
    val chiave = pair.first as String
    // Child entries match on the composite "chiave|id" string.
    val chiaveCat = chiave + "|" + riga.cat.id
    // Toggles the category for the child profile: removed if present, otherwise added unless it is an adult category
bambini.filterNot({ b -> b.first == chiaveCat }).let({ senzasuo -> if (bambini.none({ b -> b.first == chiaveCat })) {
        if (Parentale.eCategoriaAdulta(riga.cat.nome)) senzasuo else (senzasuo + Pair(chiaveCat, riga.cat.nome))
            } else senzasuo }).map({ b -> linkedMapOf(
                    ("chiave") to b.first,
                    ("nome") to b.second
                )
                }).let({ catBambino -> (((((it) + (("catBambino") to (catBambino)))))) }) }
else -> {
    val it = p as Map<String, Any?>
    Categorie.scelte(it).let({ rawa -> run {
            val chiave = pair.first as String
            val cat = riga.cat
// Row "tutti" returns the choices untouched; otherwise the previous choice is removed and re-added
// at the end with !riga.off, keeping its r if one existed (else riga.r) and an empty name for
// PSEUDO ids.
if (cat.id == "tutti") rawa else run {
                    val scelta = Categorie.sceltaDi(rawa, chiave, cat)
        Categorie.senza(rawa, chiave, cat)
            .let({ ilres -> ilres + (Categorie.Scelta(
                chiave + "|" + cat.id,
                if ((cat.id == "tutti") || (Categorie.PSEUDO.contains(cat.id))) "" else cat.nome,
                !riga.off,
                ((((scelta?.r) ?: (riga.r)))))
                )
                })
                }
        }
    }).map({ s -> Categorie.mappa(s) }).let({ categorieProfilo -> (((((it) + (("categorieProfilo") to (categorieProfilo)))))) }) }
 }
}
