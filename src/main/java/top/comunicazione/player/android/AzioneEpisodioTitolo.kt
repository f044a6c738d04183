package top.comunicazione.player.android

import top.comunicazione.player.core.Episodio
import top.comunicazione.player.core.SchedaModernoStato
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.VisualizzaTuttoStato

/**
 * Azione al tocco: nella scheda porta a fuoco l'episodio e lo passa alla callback;
 * nella vista "tutto" porta a fuoco il titolo nella griglia e ne apre la scheda.
 */
class AzioneEpisodioTitolo(
    private val indice: Int,
    private val tipo: Int,
    private val stato: Any,      // SchedaModernoStato o VisualizzaTuttoStato
    private val elemento: Any,   // (Episodio)->Unit o Titolo
    private val sorgente: Any,   // Episodio o Applicazione
) : () -> Unit {
    override fun invoke() {
        // Tipo 0 expects SchedaModernoStato, an (Episodio)->Unit and an Episodio. Other values
        // expect VisualizzaTuttoStato, Titolo and Applicazione, or the casts throw.
        if (tipo == 0) {
            val st = stato as SchedaModernoStato
            st.toccaEpisodio(st.stagione, indice)
            @Suppress("UNCHECKED_CAST")
            (elemento as (Episodio) -> Unit).invoke(sorgente as Episodio)
        } else {
            val st = stato as VisualizzaTuttoStato
            // Grid focus moves only while no modal is open. The title opens either way.
            if (st.modale == null) {
                st.zona = VisualizzaTuttoStato.Zona.GRIGLIA
                // Clamped to the grid, and 0 when n is 0.
                st.indice = indice.coerceIn(0, (st.n - 1).coerceAtLeast(0))
                st.mosse++
            }
            val app = sorgente as Applicazione
            app.azione("tutto", "apri ${(elemento as Titolo).id}")
            app.apriScheda(elemento)
        }
    }
}
