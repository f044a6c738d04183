package top.comunicazione.player.android

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import top.comunicazione.player.core.ArchivioModernoStato
import top.comunicazione.player.core.ArchivioModernoStato.Zona

internal object Ordine {
    @Composable
    fun Colonne(applicazione: Applicazione, stato: ArchivioModernoStato) {
        // The weights add up to 1.0 (0.24 + 0.14 + 0.62), so the three columns share the full row
        // width.
        Row(
            Modifier.fillMaxSize().padding(top = 24.tv),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            ColonnaVoci(
                voci = stato.canali.map { it.nome },
                indiceFocus = stato.indiceCanale,
                zonaAttiva = stato.zona == Zona.CANALI,
                indiceAperto = stato.canali.indexOfFirst { it.id == stato.canaleAperto?.id },
                titolo = "canale",
                modifier = Modifier.weight(0.24f),
                sottotitoli = stato.canali.map { "{n} gg".replace("{n}", it.giorni.toString()) },
                sinistra = false,
                chiusuraSpeciale = { stato.chiudiCanali() },
                aperturaSpeciale = { stato.apriCanale(it) },
            )
            ColonnaVoci(
                voci = stato.giorni.map { ArchivioModerno.nomeGiorno(it) },
                indiceFocus = stato.indiceGiorno,
                zonaAttiva = stato.zona == Zona.GIORNI,
                indiceAperto = stato.giorni.indexOf(stato.giornoAperto),
                titolo = "giorno",
                modifier = Modifier.weight(0.14f).padding(start = 16.tv),
                sinistra = true,
                chiusuraSpeciale = { stato.chiudiGiorni() },
                aperturaSpeciale = { stato.apriGiorno(it) },
            )
            ColonnaEventi(
                applicazione,
                stato,
                false,
                modifier = Modifier.weight(0.62f).padding(start = 20.tv),
            )
        }
    }

    @Composable
    fun DomandaPinEditor(
        activity: MainActivity,
        editorAttivo: Boolean,
        puoTornareIndietro: Boolean,
        chiudi: () -> Unit,
        suSi: () -> Unit,
        suNo: () -> Unit,
    ) {
        val touch = LocalTouch.current
        // This state is lost when the dialog leaves the composition, so it opens again with
        // conferma set to false.
        var conferma by remember { mutableStateOf(false) }
        // Keeps the latest suSi and suNo, so a key handler kept from an earlier composition still
        // calls the current callbacks.
        val confermaSiAggiornata by rememberUpdatedState(suSi)
        val confermaNoAggiornata by rememberUpdatedState(suNo)
        TastiSopra(activity, touch, { tasto ->
            gestioneTastiEditorPinDomanda(
                tasto,
                editorAttivo,
                conferma,
                { conferma = it },
                confermaSiAggiornata,
                confermaNoAggiornata,
            )
        }, chiudi)
        // The system back gesture is handled only in touch mode, and only while puoTornareIndietro
        // is true.
        if (touch) {
            BackHandler(puoTornareIndietro) { chiudi() }
        }
        PaginaSopra(touch, "editor-pin-domanda", chiudi) {
            DomandaPinEditorContenuto(
                touch = touch,
                editorAttivo = editorAttivo,
                confermaAttiva = conferma,
                cambiaConferma = { conferma = it },
                confermaSi = confermaSiAggiornata,
                confermaNo = confermaNoAggiornata,
            )
        }
    }

    @Composable
    fun Etichetta4K(modifier: Modifier) {
        Box(
            modifier
                .clip(forma(4))
                .background(Colori.oro, RectangleShape)
                .padding(horizontal = 8.tv, vertical = 2.tv),
            contentAlignment = Alignment.TopStart,
        ) {
            T("4K", 20, Color.Black, peso = 700)
        }
    }

    @Composable
    fun FilaCast(cast: List<Int>, focus: Int) {
        val stato = ricordaLista(cast, focus)
        LaunchedEffect(focus, stato) {
            // Index 0 is skipped, so the first item (or any non-positive focus) leaves the scroll
            // where it is. The effect runs again whenever focus or the list state changes.
            if (focus > 0) {
                stato.scrollToItem(focus)
            }
        }
        LazyRow(
            Modifier.fillMaxWidth(),
            state = stato,
        ) {
            // Only the card whose index equals focus is drawn as focused.
            itemsIndexed(cast) { indice, attoreId -> AttoreCard(attoreId, indice == focus) }
        }
    }
}
