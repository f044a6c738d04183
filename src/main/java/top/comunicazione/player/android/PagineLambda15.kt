/*
 * Packs many no-argument callbacks over one Applicazione into a single class, where the id given
 * at construction picks the branch that invoke runs. Callers cast an instance to the function type
 * that fits that branch, as PagineLambda3 does with ids 0, 28 and 29. Some branches read a value:
 * the secret, the live entries, the current time or inPrimoPiano. The rest change link or
 * navigation state and return Unit, which is why the declared result is Any?.
 */
package top.comunicazione.player.android

import top.comunicazione.player.core.Pagina
import top.comunicazione.player.core.Profili
import top.comunicazione.player.core.Rw
import top.comunicazione.player.core.Vod

/**
 * Azioni e letture sull'[Applicazione] usate dalle pagine: [id] sceglie quale eseguire.
 */
class PagineLambda15(
    val applicazione: Applicazione,
    val id: Int,
) : Function0<Any?> {
  /**
   * Any id outside 0 to 28 falls into the else branch, and PagineLambda3 builds id 29 to reach it
   * as the QR rejection callback.
   */
  override fun invoke(): Any? = when(id) {
      0->{
        applicazione.identita.segreto()
      }
      1->{
        applicazione.azione("ricerca", "indietro")
        applicazione.navigazione.indietro()
        Unit
      }
      2->{
        applicazione.navigazione.indietro()
        Unit
      }
      // Clears both the link and the pending link before going back, so neither is left set after
      // leaving. Ids 4 and 6 do the same, while 5 goes to DASHBOARD instead of back.
      3->{
        applicazione.collega = null
        applicazione.collegaInAttesa = null
        applicazione.navigazione.indietro()
        Unit
      }
      4->{
        applicazione.collega = null
        applicazione.collegaInAttesa = null
        applicazione.navigazione.indietro()
        Unit
      }
      5->{
        applicazione.collega = null
        applicazione.collegaInAttesa = null
        applicazione.navigazione.vai(Pagina.DASHBOARD, false)
        Unit
      }
      6->{
        applicazione.collega = null
        applicazione.collegaInAttesa = null
        applicazione.navigazione.indietro()
        Unit
      }
      7->{
        // A null classifiche or live gives an empty list rather than null, and id 11 performs the
        // same read.
        val voci = applicazione.vetrine.classifiche?.live?.voci.orEmpty()
        voci
      }
      8->{
        // Negated, so the result is true when playerEsterno() returns false.
        !applicazione.archivio.playerEsterno()
      }
      9->{
        applicazione.chiedePinXxx()
      }
      10->{
        applicazione.adultePerSezione("live")
      }
      11->{
        val voci = applicazione.vetrine.classifiche?.live?.voci.orEmpty()
        voci
      }
      12->{
        // Wall-clock time in milliseconds, and id 19 returns the same.
        System.currentTimeMillis()
      }
      13->{
        applicazione.navigazione.indietro()
        Unit
      }
      14->{
        // Ids 14, 15 and 16 all run this same call.
        Ordine.paginaPinProfiloCambia(applicazione)
        Unit
      }
      15->{
        Ordine.paginaPinProfiloCambia(applicazione)
        Unit
      }
      16->{
        Ordine.paginaPinProfiloCambia(applicazione)
        Unit
      }
      17->{
        applicazione.azione("profili", "impostazioni")
        applicazione.navigazione.vai(Pagina.IMPOSTAZIONI, false)
        Unit
      }
      18->{
        // Nome visibile e profili di ogni playlist, ridotti ai codici delle voci
        val coppie = applicazione.archivio.lista().map { playlist ->
          Pair(Vod.getNomeVisibile(playlist), Profili.elenco(playlist.extra))
        }
        // Wraps the codes in a one-element outer list, so the caller gets a list holding a single
        // list of codes.
        listOf(Rw.voci(coppie).map { it.codice })
      }
      19->{
        System.currentTimeMillis()
      }
      20->{
        applicazione.azione("scaricati", "indietro")
        applicazione.navigazione.indietro()
        Unit
      }
      21->{
        applicazione.azione("squadra", "indietro")
        applicazione.navigazione.indietro()
        Unit
      }
      22->{
        applicazione.azione("trailer", "indietro touch")
        applicazione.navigazione.indietro()
        Unit
      }
      23->{
        applicazione.azione("trailer", "indietro touch")
        applicazione.navigazione.indietro()
        Unit
      }
      24->{
        applicazione.navigazione.indietro()
        Unit
      }
      25->{
        applicazione.navigazione.indietro()
        Unit
      }
      26->{
        applicazione.navigazione.indietro()
        Unit
      }
      27->{
        applicazione.navigazione.indietro()
        Unit
      }
      28->{
        // PagineLambda3 casts this instance to () -> Boolean, so this read must yield a Boolean.
        applicazione.inPrimoPiano
      }
      else->{
        // Logs the rejected-code step, recording only whether a secret exists and never its value.
        val conSegreto = applicazione.identita.segreto() != null
        applicazione.passoAttivazione("codice rifiutato",
            mapOf(Pair("conSegreto", conSegreto)))
        Unit
      }
    }
}
