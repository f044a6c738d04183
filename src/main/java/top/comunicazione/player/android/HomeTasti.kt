package top.comunicazione.player.android

import top.comunicazione.player.core.HomeStato
import top.comunicazione.player.core.HomeStato.Zona

/**
 * Le frecce del telecomando sulla home: menu a sinistra, pulsanti del carosello in alto, righe
 * di titoli sotto; nella scheda Cerca la tastiera e i suggerimenti.
 */

/** Passa alla riga [i], ricordando la colonna della riga lasciata. */
private fun HomeStato.vaiRiga(i: Int) {
    arrivo(i)
    riga = i
    rigaId = righe.getOrNull(i)?.first
    sullaScheda = false
    mosse++
}

/** Lascia il menu per la zona da cui ci si era entrati. */
private fun HomeStato.esciMenu() {
    zona = if (zonaPrimaDelMenu == Zona.MENU || (zonaPrimaDelMenu == Zona.RIGHE && righe.isEmpty())) zonaSopra()
        else zonaPrimaDelMenu
    if (zona == Zona.MENU && righe.isNotEmpty()) zona = Zona.RIGHE
}

fun HomeStato.su() {
    when (zona) {
        Zona.MENU -> vociMenu.indexOf(voce).takeIf { it > 0 }?.let { voce = vociMenu[it - 1] }
        // Sulle righe con pillole si sale prima dalla pillola Guarda a quella della scheda.
        Zona.RIGHE -> if (!sullaScheda && righe.getOrNull(riga)?.first in conPillole) sullaScheda = true
            else if (riga > 0) vaiRiga(riga - 1) else if (zonaSopra() != Zona.MENU) zona = zonaSopra()
        Zona.TASTIERA -> tastiera.su()
        Zona.SUGGERIMENTI -> if (suggerimento > 0) suggerimento-- else zona = Zona.TASTIERA
        Zona.PULSANTI, Zona.SEZIONI -> {}
        Zona.TRAMA -> zona = Zona.PULSANTI
    }
}

fun HomeStato.giu() {
    when (zona) {
        Zona.MENU -> vociMenu.indexOf(voce).takeIf { it >= 0 && it < vociMenu.size - 1 }?.let { voce = vociMenu[it + 1] }
        Zona.RIGHE -> if (sullaScheda) sullaScheda = false else if (riga < righe.size - 1) vaiRiga(riga + 1)
        Zona.TASTIERA -> if (!tastiera.giu() && righe.isNotEmpty()) { zona = Zona.RIGHE; vaiRiga(0) }
        Zona.SUGGERIMENTI -> if (suggerimento < nSuggerimenti - 1) suggerimento++
        Zona.PULSANTI, Zona.SEZIONI, Zona.TRAMA -> if (righe.isNotEmpty()) { zona = Zona.RIGHE; vaiRiga(0) }
    }
}

fun HomeStato.sinistra() {
    when (zona) {
        Zona.MENU -> {}
        Zona.RIGHE -> colonna().let { if (it > 0) { segnaColonna(it - 1); mosse++ } else entraMenu(null) }
        Zona.PULSANTI -> if (pulsante > 0) pulsante-- else entraMenu(null)
        Zona.TASTIERA -> if (!tastiera.sinistra()) entraMenu(null)
        Zona.SUGGERIMENTI -> zona = Zona.TASTIERA
        Zona.SEZIONI, Zona.TRAMA -> entraMenu(null)
    }
}

fun HomeStato.destra() {
    when (zona) {
        Zona.MENU -> esciMenu()
        Zona.RIGHE -> colonna().let { if (it < (righe.getOrNull(riga)?.second ?: 0) - 1) { segnaColonna(it + 1); mosse++ } }
        Zona.PULSANTI -> if (pulsante < nPulsanti - 1) pulsante++
        Zona.TASTIERA -> if (!tastiera.destra()) {
            if (nSuggerimenti > 0) zona = Zona.SUGGERIMENTI else if (righe.isNotEmpty()) { zona = Zona.RIGHE; vaiRiga(0) }
        }
        Zona.SUGGERIMENTI -> if (righe.isNotEmpty()) { zona = Zona.RIGHE; vaiRiga(0) }
        Zona.SEZIONI, Zona.TRAMA -> {}
    }
}
