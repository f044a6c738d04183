/*
 * Draws the home's TV backdrop by wrapping FondaleTv in a Box with an empty Modifier.
 */
package top.comunicazione.player.android

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Il fondale TV della home, dentro un [Box]. */
@Composable
private fun ContenutoHomeFondale(
    app: Applicazione,
    fondale: Fondale,
    info: (String) -> String?,
    tasti: TastiFondale,
    bdGeneri: Map<Int, String>,
    schedeVersione: Int,
    carosello: List<String>?,
    indiceCarosello: Int?,
) {
    Box(Modifier) {
        // Passes the arguments in the order they are received. Keep the positions matched if
        // either signature changes.
        FondaleTv(
            app,
            fondale,
            info,
            tasti,
            bdGeneri,
            schedeVersione,
            carosello,
            indiceCarosello
        )
    }
}
