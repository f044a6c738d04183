package top.comunicazione.player.android

import top.comunicazione.player.android.Riproduttore.Companion.senzaCredenziali
import top.comunicazione.player.core.ServerInfo
import top.comunicazione.player.core.Xui

suspend fun Riproduttore.aggiornaUrlDns(prima: ServerInfo, dopo: ServerInfo) {
        // Se l'indirizzo del server cambia, la sorgente passa al nuovo prefisso.
        if (chiuso || url.isEmpty()) return
        // The trailing slash stops a base like ".../a" from matching ".../ab".
        val vecchio = Xui.baseStream(prima) + "/"
        if (!url.startsWith(vecchio)) return
        val nuovo = url.replaceFirst(vecchio, Xui.baseStream(dopo) + "/")
        // Identical bases leave the URL unchanged and skip the rebuild.
        if (nuovo == url) return
        url = nuovo
        stato.sorgente = senzaCredenziali(nuovo)
        // si ricostruisce solo se un riaggancio è già in corso
        if (riaggancio.tentativi > 0) ricostruisci()
    }
