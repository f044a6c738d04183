package top.comunicazione.player.android

// Vero se il fuoco è sulla riga i e sulla colonna c; mai in modalità tocco.
internal class FuocoRigaCalcolo(
    private val touch: Boolean,
    private val stato: SquadraStato,
    private val i: Int,
    private val c: Int,
) : () -> Boolean {
    override fun invoke(): Boolean {
        // In touch mode no tile reports focus, so the ring never shows.
        if (touch) return false
        if (stato.zona != SquadraStato.Zona.RIGHE) return false
        return stato.riga == i && stato.colonna(i) == c
    }
}
