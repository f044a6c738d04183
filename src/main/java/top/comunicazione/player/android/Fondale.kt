package top.comunicazione.player.android

import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.Squadre
import top.comunicazione.player.core.Titolo

/**
 * Ciò che sta dietro al catalogo: un VOD, una diretta, una squadra, tutte le squadre
 * o un genere.
 */
internal sealed class Fondale {
    /** Locandina di un titolo, con l'indicazione se si tratta di un canale. */
    class Vod(val titolo: Titolo, tipo: RigheHome.Tipo, val canale: Boolean) : Fondale()
    /**
     * The core Diretta is written out in full because, inside this class, the bare name Diretta
     * means this nested subclass.
     */
    class Diretta(val scelta: top.comunicazione.player.core.Diretta.Scelta) : Fondale()

    /** Bandiera di una squadra. */
    class Squadra(val squadra: Squadre.Squadra) : Fondale()

    /** Il catalogo di tutte le squadre. */
    object TutteLeSquadre : Fondale()

    /** Una [categoria] all'interno di una [sezione]. */
    class Genere(val sezione: String, val categoria: Categoria) : Fondale()
}
