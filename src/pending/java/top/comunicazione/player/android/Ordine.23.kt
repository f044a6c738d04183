package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import top.comunicazione.player.core.Playlist
import top.comunicazione.player.core.Profili
import top.comunicazione.player.core.ProfiliListe
import top.comunicazione.player.core.Profilo
import top.comunicazione.player.core.Rw

        // Profili
        fun paginaProfiliScegliVoce(
            righeProfili: ArrayList<ProfiliListe.Voce?>,
            app: Applicazione,
            listeVisibili: List<Playlist>,
            profiliPerLista: ArrayList<List<Profilo>>,
            scope: CoroutineScope,
            busyAttivita: MutableState<Boolean>,
            profiloAperto: MutableState<Boolean>,
            richiestaPin: MutableState<RichiestaPin?>,
            chiediListaNuovoProfilo: MutableState<Boolean>,
            voce: ProfiliListe.Voce?,
        ) {
            val v = voce ?: return
            val profilo = v.profilo
            if (profilo == null) {
                if (Rw.conPosto(righeProfili).size > 1) {
                    // più di una lista con posto: chiedi a quale associare il nuovo profilo
                    app.azione("profili", "nuovo: in quale lista")
                    chiediListaNuovoProfilo.value = true
                } else {
                    // al più una lista con posto: nuovo profilo direttamente lì
                    val indice = Rw.conPosto(righeProfili).singleOrNull() ?: return
                    listeVisibili.getOrNull(indice)?.let { app.apriEditorProfilo(it, null) }
                }
                return
            }
            // A row whose list is no longer visible is ignored.
            val lista = listeVisibili.getOrNull(v.fila) ?: return
            val numero = profilo.n
            // Number 0 opens the editor with no profile for this list.
            if (numero == 0) {
                app.apriEditorProfilo(lista, null)
                return
            }
            // cerca il profilo nella lista in archivio, altrimenti in quella della pagina
            val reale = app.archivio.lista()
                .firstOrNull { it.playlistName == lista.playlistName }
                ?.let { Profili.elenco(it.extra) }
                ?: profiliPerLista[v.fila]
            // If the number is absent from the chosen list, the choice is ignored.
            val p = reale.firstOrNull { it.n == numero } ?: return
            app.azione("profili", "scelto ${p.n}")
            val pin = p.pin
            // The PIN is asked only when entry requires it and a PIN exists; entering then waits
            // for the dialog's callback.
            if (p.pinAllIngresso && pin != null) {
                richiestaPin.value = RichiestaPin(
                    titolo = "Inserisci il PIN di {nome}".replace("{nome}", p.nome),
                    atteso = listOf(pin),
                    dopo = { scope.launch { entraProfilo(lista, p, app, busyAttivita, profiloAperto) } },
                )
            } else {
                // Busy is set before launching, so a second tap before the coroutine starts is
                // dropped instead of entering twice.
                if (busyAttivita.value) return
                busyAttivita.value = true
                scope.launch { entraProfilo(lista, p, app, busyAttivita, profiloAperto) }
            }
        }
