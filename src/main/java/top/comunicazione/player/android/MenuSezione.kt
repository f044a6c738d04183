package top.comunicazione.player.android

import top.comunicazione.player.core.HomeStato.Voce
import top.comunicazione.player.core.Pagina

/**
 * Il menù dei puntini nella testata di una sezione: le voci del menù laterale (quelle che il
 * profilo vede) tranne la pagina aperta, poi l'account e le impostazioni.
 */
fun menuSezione(app: Applicazione, pagina: Pagina): List<VoceMenu> =
    MenuLaterale.vociPer(app).mapNotNull { voce ->
        val destinazione = when (voce) {
            Voce.PROFILO -> Pagina.PROFILI
            Voce.CERCA -> Pagina.CERCA
            Voce.HOME -> Pagina.DASHBOARD
            Voce.DIRETTE -> Pagina.LIVE
            Voce.FILM -> Pagina.FILM
            Voce.SERIE -> Pagina.SERIE
            Voce.ARCHIVIO -> Pagina.ARCHIVIO
            Voce.XXX -> Pagina.XXX
            Voce.SCARICATI -> Pagina.SCARICATI
            else -> null
        }
        destinazione?.takeIf { it != pagina }?.let { VoceMenu(nomeVoce(voce, "Profili"), glifoVoce(voce)) { app.navigazione.vai(it, false) } }
    } + listOfNotNull(VoceMenu("Il mio account", "\uf2bd") { PagineAzioni(app, 6)() }.takeIf { pagina != Pagina.ACCOUNT }) +
        VoceMenu("Impostazioni", "\uf013") { app.navigazione.vai(Pagina.IMPOSTAZIONI, false) }
