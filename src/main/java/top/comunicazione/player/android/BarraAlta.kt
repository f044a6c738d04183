package top.comunicazione.player.android

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import top.comunicazione.player.core.Pagina

/**
 * La barra di navigazione alta.
 *
 * Pura: [voci] decide cosa mostrare, filtrando le pagine che il profilo non
 * abilita.
 */
object BarraAlta {
    /** Altezza della barra. */
    val ALTEZZA = 56.dp
    /** Lato del logo. */
    val LOGO = 28.dp
    /** Altezza della "pillola" attorno alla voce. */
    val PILLOLA = 32.dp
    /** Margine esterno della barra. */
    val MARGINE = 16.dp

    /** Sfondo semitrasparente della barra (nero al 50%). */
    val FONDO = Color(0x80000000)
    /** Pillola della voce attiva (bianco al 14%). */
    val PILLOLA_FONDO = Color(0x24FFFFFF.toInt())

    /**
     * Gli identificativi delle voci della barra.
     */
    enum class Id { DIRETTE, FILM, SERIE, HOME, ARCHIVIO, XXX, SCARICATI, PRIVACY }
    data class Voce(
        val id: Id,
        val titolo: String,
        val glifo: String,
        /** La pagina che apre la voce, o null. */
        val pagina: Pagina?,
    )

    /**
     * Le voci della barra, nell'ordine in cui compaiono:
     *  - Vuota se la barra non è [attiva].
     *  - Film e Serie nascosti ([nascondiFilm]/[nascondiSerie]) lasciano il
     *    posto a Home; l'archivio nascosto ([nascondiArchivio]) non compare.
     *  - "XXX" si vede solo se [xxxAbilitato] e l'archivio non è nascosto.
     */
    fun voci(
        attiva: Boolean,
        nascondiFilm: Boolean,
        nascondiSerie: Boolean,
        nascondiArchivio: Boolean,
        xxxAbilitato: Boolean,
    ): List<Voce> {
        /**
         * An inactive bar shows nothing, whatever the other flags say.
         */
        if (!attiva) return emptyList()
        val home = Voce(Id.HOME, "Home", "\uf015", Pagina.DASHBOARD)
        val dirette = Voce(Id.DIRETTE, "TV in diretta", "\uf26c", Pagina.LIVE)
        /**
         * A hidden Film or Serie entry is replaced by the Home entry, so hiding both makes Home
         * appear twice.
         */
        val film = if (nascondiFilm) home
                   else Voce(Id.FILM, "Film", "\uf008", Pagina.FILM)
        val serie = if (nascondiSerie) home
                    else Voce(Id.SERIE, "Serie", "\ue131", Pagina.SERIE)
        val archivio = if (nascondiArchivio) null
                       else Voce(Id.ARCHIVIO, "Archivio TV", "\uf1da", Pagina.ARCHIVIO)
        val scaricati = Voce(Id.SCARICATI, "Scaricati", "\uf019", MenuLaterale.PAGINA_SCARICATI)
        /**
         * Hiding the archive also hides XXX, even when XXX is enabled.
         */
        val xxx = if (nascondiArchivio || !xxxAbilitato) null
                  else Voce(Id.XXX, "XXX", "\uf023", MenuLaterale.PAGINA_XXX)
        /**
         * Null entries are dropped. With nothing hidden and XXX enabled, the order is dirette,
         * film, serie, archivio, scaricati, xxx, six entries in all.
         */
        return listOfNotNull(dirette, film, serie, archivio, scaricati, null, xxx)
    }
}
