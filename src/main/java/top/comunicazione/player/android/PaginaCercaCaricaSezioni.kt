/*
 * Builds the three search sections for live, movies and series, one type at a time. Fetched raw
 * maps become categories, are recorded on the app and filtered through the Filtro. They are then
 * split into free and adult lists before each section is published on the main-thread path. Each
 * assignment is queued on its own, so the sections can appear one by one.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import top.comunicazione.player.core.CercaTradizionale
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.Filtro
import top.comunicazione.player.core.Parentale
import top.comunicazione.player.core.Separatori
import top.comunicazione.player.core.Xui

/** Carica le categorie di live, film e serie e ne ricava le sezioni della ricerca. */
internal suspend fun paginaCercaCaricaSezioni(
    app: Applicazione,
    dati: Filtro,
    liveCerca: MutableState<CercaTradizionale.Sezione?>,
    filmCerca: MutableState<CercaTradizionale.Sezione?>,
    serieCerca: MutableState<CercaTradizionale.Sezione?>,
) {
    for (tipo in listOf("live", "movies", "series")) {
        // Any failure other than cancellation yields an empty list, so the type still gets
        // recorded and receives a section.
        val categorie = try {
            app.catalogo.categorie(tipo)
                .filterIsInstance<Map<*, *>>()
                .map {
                    // An entry with no category_id gets an empty id and is dropped by the filter
                    // below.
                    Categoria(
                        Xui.stringa(it["category_id"]).orEmpty(),
                        Xui.stringa(it["category_name"]).orEmpty()
                    )
                }
                .filter { it.id.isNotEmpty() }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            emptyList()
        }
        app.ricordaCategorie(tipo, app.archivio.selezionata()?.playlistName, categorie)
        val visibili = dati.categorie(tipo, categorie)
        val separatori = Separatori.idCategorie(categorie)
        val adulte = Parentale.idAdulte(categorie)
        // Separators and adult categories are both kept out of the free list. For example, adult
        // {3} and separators {7} give nascoste {3, 7}, and the section keeps that set in insertion
        // order.
        val nascoste = adulte + separatori
        // Le categorie adulte restano a parte e mancano del tutto nei profili bambino.
        val perAdulti = if (dati.profilo.bambino) {
            emptyList()
        } else {
            visibili.filter { it.id in adulte && it.id !in separatori }
        }
        val libere = visibili.filter { it.id !in nascoste }
        val sezione = CercaTradizionale.Sezione(ArrayList(libere), perAdulti, LinkedHashSet(nascoste), dati.titoli(tipo, categorie))
        Ordine.sulMainCerca {
            when (tipo) {
                "live" -> liveCerca.value = sezione
                "movies" -> filmCerca.value = sezione
                else -> serieCerca.value = sezione
            }
        }
    }
}
