package top.comunicazione.player.android

import androidx.compose.runtime.Composable
import top.comunicazione.player.core.HomeStato.Voce

/**
 * La colonna del menu laterale delle pagine sulla TV (guida, archivio, scaricati...): [scelta] è la
 * voce della pagina, [voceFuoco] quella col fuoco; con il fuoco dentro la colonna si apre.
 */
@Composable
fun ColonnaMenu(app: Applicazione, scelta: Voce, voceFuoco: Voce?, avatarOp: String?, nomeProfilo: String, alPassa: (Voce) -> Unit) =
    MenuLaterale(app, MenuLaterale.vociPer(app), scelta, voceFuoco, voceFuoco != null, avatarOp.orEmpty(), nomeProfilo, false, alPassa)
