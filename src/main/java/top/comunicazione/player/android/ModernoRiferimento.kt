/*
 * Handles top-bar item clicks and per-row lookups through one function object whose behaviour is
 * fixed by the id given at construction; invoke casts the single stored reference back to the type
 * its branch expects.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.snapshots.SnapshotStateMap
import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.Titolo

/**
 * Id 0 wraps the Applicazione to handle top bar items. Id 1 wraps a SnapshotStateMap and returns
 * titoliDi; any other id returns info on the same map.
 */
class ModernoRiferimento : (Any?) -> Any? {
    private val id: Int
    private val `$app`: Any?

    constructor(`$app`: Applicazione) {
        this.id = 0
        this.`$app` = `$app`
    }

    constructor(`$app`: SnapshotStateMap<Any?, Any?>, id: Int) {
        this.id = id
        this.`$app` = `$app`
    }

    override operator fun invoke(p: Any?): Any? {
        return when (id) {
            0 -> {
                val voce: BarraAlta.Voce = p as BarraAlta.Voce
                val app = `$app` as Applicazione
                // Ordinals 3 and 7 get their own actions; every other item navigates to its
                // pagina, or does nothing when pagina is null.
                when (voce.id.ordinal) {
                    // Selects the HOME tab on the home state before navigating to DASHBOARD.
                    3 -> {
                        {app.home.apri(HomeStato.Scheda.HOME)
                        app.navigazione.vai(Pagina.DASHBOARD, false)}()
                    }
                    // Each click builds a new SceltaPrivacy tagged "barra" and calls commuta on
                    // it.
                    7 -> {
                        {SceltaPrivacy(app, app.scope, "barra").commuta()}()
                    }
                    else -> {
                        val dove: Pagina? = voce.pagina
                        if (dove != null) {
                            app.navigazione.vai(dove, false)
                        }
                    }
                }
                Unit
            }
            1 -> titoliDi(
                    `$app` as SnapshotStateMap<String, List<Titolo>>,
                    p as RigheHome.Riga
                )
            else -> info(
                        `$app` as SnapshotStateMap<String, Applicazione.InfoTitolo>,
                        p as Titolo
                    )
        }
    }
}
