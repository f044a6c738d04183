package top.comunicazione.player.android

import androidx.compose.ui.graphics.Color

/**
 * Two-colour pairs for four dashboard tiles, built once at class load.
 */
object ColoriDashboard {
    // Each Pair holds Color values, first then second.
    val diretta = Pair(Color(4290792032L), Color(4285407025L))
    val film = Pair(Color(4294946335L), Color(4293222410L))
    val serie = Pair(Color(4282355142L), Color(4280047239L))
    val archivio = Pair(Color(4285506672L), Color(4281753406L))
}
