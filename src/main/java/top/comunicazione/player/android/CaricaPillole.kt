/*
 * Builds the pill list for the view-all screen and publishes it into a Compose state. With a
 * server section and a non-special server id, it reads rows from app.generi: rows with categories
 * become groups, each preceded by a header pill, and rows without them become one pill each.
 * Failing that, a requested category yields pills from the request's server categories. Only the
 * first load (stato.nPillole == 0) fills the shared stato with count, header indices and selected
 * pill.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.Generi
import top.comunicazione.player.core.GruppiCategorie
import top.comunicazione.player.core.Parentale
import top.comunicazione.player.core.PilloleGenere
import top.comunicazione.player.core.eSpeciale
import top.comunicazione.player.core.VisualizzaTuttoStato

/**
 * Returns early, leaving pillole untouched, when no list can be built; later calls only replace
 * the list.
 */
internal suspend fun caricaPillole(
    serverSez: String?,
    richiesta: VisualizzaTutto.Richiesta,
    app: Applicazione,
    stato: VisualizzaTuttoStato,
    nomiGruppi: GruppiCategorie.Nomi,
    pillole: MutableState<List<PilloleGenere.Pillola>>,
) {
    val lista: List<PilloleGenere.Pillola>? =
        if (serverSez != null && richiesta.serverId != null &&
            !eSpeciale(richiesta.serverId)
        ) {
            val righe = app.generi.righe(serverSez, richiesta.cat)
            if (righe != null) {
                val categorie = righe.categorie
                val gruppi: List<GruppiCategorie.Gruppo>? = if (categorie != null) {
                    val elenco = ArrayList<GruppiCategorie.Gruppo>()
                    // Primer grupo: los géneros, solo si hay alguno.
                    val generi = GruppiCategorie.delGruppo("generi", categorie)
                    if (generi.isNotEmpty()) {
                        elenco.add(GruppiCategorie.Gruppo("generi", "Generi", generi))
                    }
                    // Names come from the group id, and any id not listed falls back to "Generi".
                    for ((id, voci) in GruppiCategorie.perRiga(categorie)) {
                        val nome = when (id) {
                            "generi-altre" -> "Altre categorie"
                            "generi-attore" -> "Per attore"
                            "generi-regista" -> "Per regista"
                            "generi-anno" -> "Per anno"
                            else -> "Generi"
                        }
                        elenco.add(GruppiCategorie.Gruppo(id, nome, voci))
                    }
                    // Las categorías de los grupos de IN_ALTRE van al final, si hay.
                    val altre = GruppiCategorie.buone(categorie)
                        .filter { it.gruppo in GruppiCategorie.IN_ALTRE }
                        .ifEmpty { null }
                    // The ifEmpty turns an empty filter into null, so no empty "Altre categorie"
                    // group is added.
                    if (altre != null) {
                        elenco.add(
                            GruppiCategorie.Gruppo(
                                "generi-altre", "Altre categorie",
                                ArrayList(altre),
                            )
                        )
                    }
                    elenco
                } else null
                // In both flat branches the two sorts are stable, so pills whose id is not a
                // second element of Generi.PAROLE come first, each part alphabetical: [Z, A (in
                // PAROLE), B] sorts by name to [A, B, Z], then to [B, Z, A].
                if (gruppi != null) {
                    // Cada grupo: una pastilla de cabecera y luego sus pastillas.
                    gruppi.flatMap { g ->
                        listOf(PilloleGenere.Pillola(
                            id = "gruppo:${g.id}", nome = g.nome, intestazione = true,
                        )) + g.voci.map { GruppiCategorie.gruppiModalePillola(it) }
                    }
                } else {
                    // Sin categorías: una pastilla por fila, con el número solo si es positivo.
                    emptyList<PilloleGenere.Pillola>() + righe.righe.map { r ->
                        PilloleGenere.Pillola(
                            id = r.id, nome = r.nome,
                            n = r.n.takeIf { it > 0 },
                        )
                    }.sortedBy { it.nome }.sortedBy { if (Generi.PAROLE.any { p -> p.second == it.id }) 1 else 0 }
                }
            } else null
        } else if (richiesta.categoria != null) {
            // Pastillas de las categorías del servidor, sin las categorías adultas.
            richiesta.pilloleXui?.filterNot { Parentale.eCategoriaAdulta(it.second.nome) }
                ?.map { (sez, cat) ->
                    PilloleGenere.Pillola(
                        id = "$sez:${cat.id}",
                        nome = Generi.nomePulito(cat.nome),
                        categoria = cat, sezione = sez,
                    )
                }?.sortedBy { it.nome }?.sortedBy { if (Generi.PAROLE.any { p -> p.second == it.id }) 1 else 0 }
        } else null
    if (lista == null) return
    // La pastilla pedida se busca por categoría y sección, o si no por id.
    val buscada = richiesta.categoria?.let {
        { p: PilloleGenere.Pillola ->
            p.categoria?.id == it.id && p.sezione == richiesta.sezione
        }
    } ?: { p: PilloleGenere.Pillola -> p.id == richiesta.serverId }
    if (stato.nPillole == 0 && lista.indexOfFirst(buscada) < 0) return   // primera carga sin la pastilla pedida: no se toca nada
    if (stato.nPillole == 0) {
        // Primera carga: número de pastillas, índices de cabecera y pastilla inicial.
        val n = lista.size
        val base = lista.indexOfFirst(buscada).coerceAtLeast(0)
        // Header positions: [header, a, b, header, c] gives {0, 3}.
        val ints = lista.indices.filter { lista[it].intestazione }.toSet()
        stato.nPillole = n; stato.intestazioni = ints
        // The found index is clamped into the list range (0 when the list is empty) before
        // stato.sceglibile picks the selected pill; with n = 5 and the pill at 2, it receives 2.
        stato.pillola = stato.sceglibile(base.coerceIn(0, (n - 1).coerceAtLeast(0)), 1)
    }
    // Runs on every non-empty result, so reloads swap the list without resetting count, headers or
    // selection.
    pillole.value = lista
}
