package top.comunicazione.player.core

class Vod {
    /**
     * Constant order fixes each button's ordinal and the order of entries().
     */
    enum class Pulsante { VERSIONE, PLAY, RIPRENDI, RICOMINCIA, TRAILER, CUORE }
}
