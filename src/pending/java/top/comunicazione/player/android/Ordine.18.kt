package top.comunicazione.player.android

import androidx.compose.runtime.Composable

abstract class Ordine {

    /**
     * Kept in the companion so callers need no instance of this abstract class.
     */
    companion object {
        /**
         * Mostra la pagina moderna con l'elenco home delle serie o dei film,
         * a seconda di [serie].
         */
        @JvmStatic
        @Composable
        fun PaginaModernoSezione(app: Applicazione, activity: MainActivity, serie: Boolean) {
            // Series and films share one page; only the home list passed in differs.
            PaginaModernoCon(
                app = app, activity = activity,
                home = if (serie) app.homeSerie else app.homeFilm,
            )
        }
    }
}
