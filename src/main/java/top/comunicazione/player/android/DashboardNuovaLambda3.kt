/*
 * Turns an integer variant into a dashboard outcome; invoking it as a no-argument function passes
 * the list, state, application and that outcome to Ordine.paginaDashboardEsegui.
 */
package top.comunicazione.player.android

import top.comunicazione.player.core.DashboardStato

private class DashboardNuovaLambda3(
    private val elenco: List<*>,
    private val stato: DashboardStato,
    private val applicazione: Applicazione,
    // 0: profili, 1: ricerca, altro: impostazioni
    private val variante: Int
) : () -> kotlin.Unit {
  /**
   * The argument order differs from the primary constructor, and variante is set to 1, the search
   * branch.
   */
  constructor(applicazione: Applicazione, elenco: List<*>, stato: DashboardStato) :
      this(elenco, stato, applicazione, 1)

  override fun invoke(): Unit {
    when (variante) {
      0 -> Ordine.paginaDashboardEsegui(elenco, stato, applicazione, DashboardStato.Esito.APRI_PROFILI)
      1 -> {
        // Only the search branch calls azione, and it does so before the page step.
        applicazione.azione("dashboard", "tap ricerca")
        Ordine.paginaDashboardEsegui(elenco, stato, applicazione, DashboardStato.Esito.APRI_CERCA)
      }
      else -> Ordine.paginaDashboardEsegui(elenco, stato, applicazione, DashboardStato.Esito.APRI_IMPOSTAZIONI)
    }
  }
}
