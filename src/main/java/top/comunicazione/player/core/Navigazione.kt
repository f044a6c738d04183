/*
 * Keeps the app's page stack and decides where start-up and the back action lead. pila holds pages
 * with the current one last, and an empty stack reads as CODICE. vai pushes a page and fires
 * suCambio then suIngresso, while indietro either closes or opens the exit popup, pops with togli,
 * or re-enters through entra. profiloAperto, set when DASHBOARD is reached, makes entrata prefer
 * DASHBOARD over the decision callback. The var lambdas default to doing nothing, SCELTA or false
 * until replaced.
 */
package top.comunicazione.player.core

class Navigazione(
    val playlistSalvate: () -> Boolean,
    val sessioneAttiva: () -> Boolean,
    val chiudiApp: () -> Unit,
) {
    /**
     * The top page is the last element, and vai never pushes a page that is already on top.
     */
    val pila = ArrayList<Pagina>()

    /**
     * While true, entrata returns DASHBOARD unless the decision is CREAZIONE. entraDaCapo clears
     * it when the decision points elsewhere.
     */
    var profiloAperto = false

    /**
     * While true, the next indietro only closes the popup, and any vai closes it as well.
     */
    var popupUscita = false

    var decisione: () -> AvvioProfilo.Esito =
        { AvvioProfilo.Esito.SCELTA }

    var primoProfilo: () -> Unit = {}

    var creazioneAutomatica: () -> Boolean = { false }

    /**
     * Unlike entra, this maps the decision directly, ignoring profiloAperto.
     */
    fun entraDaCapo() {
        val pagina = paginaDi(decisione())

        if (pagina != Pagina.DASHBOARD) profiloAperto = false
        // With automatic creation, PROFILO is replaced by CODICE and primoProfilo is not called.
        if (pagina == Pagina.PROFILO && creazioneAutomatica())
            return vai(Pagina.CODICE)
        if (pagina == Pagina.PROFILO) primoProfilo()
        if (pagina == Pagina.PROFILI || pagina == Pagina.PROFILO) pila.clear()
        vai(pagina)
    }

    /**
     * Because an empty stack reads as CODICE, indietro on an empty stack opens the exit popup.
     */
    val corrente: Pagina get() = pila.lastOrNull() ?: Pagina.CODICE

    fun indietro() {
        if (popupUscita) {
            popupUscita = false
            suCambio(corrente)
            return
        }
        when (corrente) {
            Pagina.DASHBOARD -> {
                popupUscita = true
                suCambio(corrente)
            }
            Pagina.PROFILI -> when {
                pila.size > 1 -> togli()
                // Skipped when entrata gives PROFILO, so back from the profile list does not lead
                // into profile creation.
                sessioneAttiva() && entrata() != Pagina.PROFILO -> entra(autoAvvio = false)
                playlistSalvate() -> {
                    pila.clear()
                    vai(Pagina.PROFILI)
                }
                else -> {
                    popupUscita = true
                    suCambio(corrente)
                }
            }
            Pagina.CODICE, Pagina.BLOCCATO -> {
                popupUscita = true
                suCambio(corrente)
            }
            // With nothing beneath it, PROFILO reached as the entry page returns to the profile
            // list. Otherwise it goes to the entry page when playlists are saved, else to CODICE.
            Pagina.PROFILO ->
                if (pila.size > 1) togli()
                else if (entrata() == Pagina.PROFILO) {
                    pila.clear(); vai(Pagina.PROFILI)
                } else if (playlistSalvate()) entra(autoAvvio = false)
                else vai(Pagina.CODICE)
            Pagina.PIN_PROFILO, Pagina.PERMESSO ->
                if (pila.size > 1) togli()
                else {
                    popupUscita = true
                    suCambio(corrente)
                }
            else ->
                if (pila.size > 1) togli()
                else if (playlistSalvate()) entra(autoAvvio = false)
                else vai(Pagina.CODICE)
        }
    }

    /**
     * Pages in the first group always become the only page on the stack. coRadice puts DASHBOARD
     * beneath p, and azzera clears without a root. For example, vai(X, coRadice = true) on
     * [PROFILI, Y] leaves [DASHBOARD, X].
     */
    fun vai(p: Pagina, coRadice: Boolean = false, azzera: Boolean = false) {
        popupUscita = false
        if (p == Pagina.DASHBOARD) profiloAperto = true
        when {
            p == Pagina.DASHBOARD || p == Pagina.PIN_PROFILO ||
                p == Pagina.CODICE || p == Pagina.BLOCCATO || p == Pagina.PERMESSO -> pila.clear()
            coRadice -> {
                pila.clear()
                pila.add(Pagina.DASHBOARD)
            }
            azzera -> pila.clear()
        }
        // When p is already on top it is not pushed again, but both callbacks still fire.
        if (pila.lastOrNull() != p) pila.add(p)
        suCambio(p)
        suIngresso(p)
    }

    fun entra(autoAvvio: Boolean) {
        val pagina = entrata()
        if (pagina == Pagina.PROFILO && creazioneAutomatica()) return vai(Pagina.CODICE)
        if (pagina == Pagina.PROFILO) primoProfilo()
        if (pagina == Pagina.PROFILI || pagina == Pagina.PROFILO) pila.clear()
        // With autoAvvio the stack becomes [CODICE, PROFILO], so back from PROFILO pops to CODICE
        // through togli.
        if (pagina == Pagina.PROFILO && autoAvvio) pila.add(Pagina.CODICE)
        vai(pagina)
    }

    fun entrata(): Pagina {
        val esito = decisione()
        // CREAZIONE wins over profiloAperto: even with the dashboard open, a pending creation
        // leads to PROFILO.
        if (esito == AvvioProfilo.Esito.CREAZIONE) return Pagina.PROFILO
        return if (profiloAperto) Pagina.DASHBOARD else paginaDi(esito)
    }

    var suCambio: (Pagina) -> Unit = {}
    var suIngresso: (Pagina) -> Unit = {}
    var suUscita: () -> Unit = {}

    /**
     * Needs a non-empty stack. Every caller here first checks size > 1, so at least one page
     * remains.
     */
    fun togli() {
        pila.removeAt(pila.size - 1)
        suCambio(corrente); suIngresso(corrente)
    }

    companion object {
        fun paginaDi(esito: AvvioProfilo.Esito): Pagina = when (esito) {
            AvvioProfilo.Esito.DASHBOARD -> Pagina.DASHBOARD
            AvvioProfilo.Esito.PIN -> Pagina.PIN_PROFILO
            AvvioProfilo.Esito.SCELTA -> Pagina.PROFILI
            AvvioProfilo.Esito.CREAZIONE -> Pagina.PROFILO
        }
    }
}
