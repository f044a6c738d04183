/*
 * Bundles the TV guide's inputs into one object whose composable invoke draws GuidaTv with them.
 * Unlike the phone variant, it receives the profile avatar and name already split out as strings.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.Composable

import java.util.ArrayList

import top.comunicazione.player.core.LiveStato

/**
 * adesso is fixed when the object is built, so every draw of this instance shows the guide at that
 * same instant.
 */
class GuidaTvComposable(
    val applicazione: Applicazione,
    val stato: LiveStato,
    val elenco: top.comunicazione.player.core.GuidaElenco,
    val righe: ArrayList<top.comunicazione.player.core.GuidaElenco.Riga>,
    val riproduttore: Riproduttore,
    val fuoco: top.comunicazione.player.core.GuidaFuoco,
    val profiloAvatar: String,
    val profiloNome: String,
    val adesso: Long,
    val onScegli: (top.comunicazione.player.core.Canale, top.comunicazione.player.core.GuidaElenco.Riga) -> Unit,
    val onGoVoce: (top.comunicazione.player.core.HomeStato.Voce) -> Unit,
    val comportamento: top.comunicazione.player.core.GuidaComportamento,
    val ridisegna: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        GuidaTv(
            applicazione,
            stato,
            elenco,
            righe,
            riproduttore,
            fuoco,
            profiloAvatar,
            profiloNome,
            adesso,
            onScegli,
            onGoVoce,
            comportamento,
            ridisegna
        )
    }
}
