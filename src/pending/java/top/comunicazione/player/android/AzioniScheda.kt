package top.comunicazione.player.android

import top.comunicazione.player.core.Episodio
import top.comunicazione.player.core.Titolo

/**
 * Le azioni della scheda di un titolo, passate insieme alla pagina.
 */
class AzioniScheda(
    val guarda: () -> Unit,
    val preferiti: () -> Unit,
    val trailer: () -> Unit,
    val indietro: () -> Unit,
    /** Apre un titolo correlato. */
    val correlato: (Titolo) -> Unit,
    /** Apre un episodio. */
    val episodio: (Episodio) -> Unit,
    /** Scarica il titolo mostrato, se disponibile. */
    val scarica: (() -> Unit)?,
    /** Scarica un episodio, se disponibile. */
    val scaricaEpisodio: ((Episodio) -> Unit)?,
)
