package top.comunicazione.player.android

import top.comunicazione.player.core.SceltaQualita

import top.comunicazione.player.core.RigheHome
import top.comunicazione.player.core.Titolo

/**
 * Tessera di una riga per cui si sceglie la qualità, con le scelte possibili.
 */
class SceltaQualitaTessera(
    val riga: RigheHome.Riga,
    val titolo: Titolo,
    val scelte: ArrayList<SceltaQualita.Scelta>,
)
