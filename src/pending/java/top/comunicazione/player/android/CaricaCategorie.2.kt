package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import java.util.concurrent.CancellationException
import kotlin.text.MatcherMatchResult
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.Parentale
import top.comunicazione.player.core.Separatori
import top.comunicazione.player.core.Xui

/**
 * Carica le categorie dei Film e delle Serie dal catalogo.
 * Da quelle, per ogni sezione, deriviamo quali titoli ammettere, le categorie da mostrare
 * e quelle da escludere.
 */
suspend fun aggiornaCategorie(
    app: Applicazione,
    rilettura: Int,
    filtro: MatcherMatchResult,
    bambino: Boolean,
    xxxAccese: SnapshotStateMap<String, Boolean>,
    ammessoSerie: MutableState<((TitoloHome) -> Boolean)?>,
    catSerie: MutableState<List<Categoria>>,
    ammessoFilm: MutableState<((TitoloHome) -> Boolean)?>,
    catFilm: MutableState<List<Categoria>>,
    adulteCerca: MutableState<Set<String>>,
) {
    app.homeDiagnosi = "categorie $rilettura"
    // Movies are read before series, so homeDiagnosi ends like "categorie 2 movies=40/35
    // series=12/12".
    for (serie in listOf(false, true)) {
        val sezione = if (serie) "series" else "movies"
        app.homeDiagnosi = "${app.homeDiagnosi} $sezione"
        // Se la lettura fallisce la sezione resta senza categorie.
        val categorieTx = try {
            // Cancellation is rethrown so it stops the load instead of turning into an empty
            // section.
            app.catalogo.categorie(sezione)
                .mapNotNull { it as? Map<*, *> }
                .map {
                    Categoria(
                        Xui.stringa(it["category_id"]).orEmpty(),
                        Xui.stringa(it["category_name"]).orEmpty()
                    )
                }
                .filter { it.id.isNotEmpty() }
        } catch (e: CancellationException) { throw e } catch (e: Exception) { emptyList() }
        app.ricordaCategorie(sezione, categorieTx)
        val visibili = filtro.categorie(sezione, categorieTx)
        // Le categorie per adulti e i separatori non compaiono tra quelle mostrate.
        val esclusi = Parentale.idAdulte(categorieTx) + Separatori.idCategorie(categorieTx)
        val pulite = visibili.filter { it.id !in esclusi }
        val titoli = filtro.titoli(sezione, categorieTx)
        // A title passes only if its category is not excluded and filtro's title check also admits
        // it.
        val ammessoFinale: (TitoloHome) -> Boolean = { t -> t.categoria !in esclusi && titoli(t) }
        // Built from visibili, before adult and separator categories are removed.
        val conXxx = MenuLaterale.conXxx(bambino, visibili)
        // A section's predicate and list are published together in one main-thread block.
        sulMain {
            if (serie) { ammessoSerie.value = ammessoFinale; catSerie.value = pulite }
            else { ammessoFilm.value = ammessoFinale; catFilm.value = pulite }
            xxxAccese[sezione] = conXxx
            // Excluded ids from both sections pile up in adulteCerca; nothing here removes them.
            adulteCerca.value = adulteCerca.value + esclusi
        }
        app.homeDiagnosi = "${app.homeDiagnosi}=${categorieTx.size}/${pulite.size}"
    }
}
