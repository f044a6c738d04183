package top.comunicazione.player.android

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.focused
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import top.comunicazione.player.Tema
import top.comunicazione.player.core.AvatarStato
import top.comunicazione.player.core.AvatarStato.Zona

abstract class Ordine {
    companion object {

        /** Finestra per scegliere l'avatar di un profilo: i gruppi in alto, la griglia degli avatar sotto. */
        @JvmStatic
        @Composable
        fun GrigliaAvatar(
            activity: MainActivity,
            nome: String,
            scelto: String,
            chiudi: () -> Unit,
            suScelta: (String) -> Unit,
        ) {
            val context = LocalContext.current
            val avatar = remember { Avatar.elenco(context) }
            val ctx = LocalTouch.current

            // Labels are matched to GRUPPI by position; a group with no label shows its own name.
            val nomeCategoria = "Fantasia|Attori|Cartoni|Animali".split('|')
            // Il gruppo iniziale è quello dell'avatar già scelto, se c'è.
            val gruppoScelto = remember {
                // If the chosen key matches no avatar, the first group is used.
                mutableStateOf(avatar.firstOrNull { e -> e.chiave == scelto }?.gruppo ?: Avatar.GRUPPI[0])
            }
            val gruppiMostrati = remember {
                // This is recomputed only when the chosen group changes; the avatar list is loaded
                // once.
                derivedStateOf { avatar.filter { e -> e.gruppo == gruppoScelto.value } }
            }
            // Six columns is only the starting value, used until the grid is measured.
            val dimensione = remember { mutableIntStateOf(6) }
            // Telecomando: si parte dai gruppi.
            val stato = remember {
                val size = Avatar.GRUPPI.size
                // The count and column lambdas are read on demand, so AvatarStato always sees the
                // current group's size and the latest measured column count.
                AvatarStato(size, { gruppiMostrati.value.size }, { dimensione.intValue }).also { s ->
                    val indexOf = Avatar.GRUPPI.indexOf(gruppoScelto.value)
                    // indexOf gives -1 when the group is not listed, which is clamped to 0. With
                    // an empty GRUPPI the upper bound is also held at 0, so the range never
                    // inverts.
                    s.gruppo = indexOf.coerceAtLeast(0).coerceIn(0, (size - 1).coerceAtLeast(0))
                    s.zona = Zona.GRUPPI
                    s.indice = 0
                }
            }

            val listState = ricordaGriglia(gruppoScelto.value)

            BackHandler { chiudi() }

            // I tasti del telecomando arrivano dall'activity finché la finestra è aperta.
            DisposableEffect(Unit) {
                // Key handling shares these same state objects with the taps below. Clearing it on
                // dispose stops keys reaching a closed window.
                activity.tastiAvatar = TastiAvatar(ctx, stato, chiudi, gruppoScelto, gruppiMostrati, suScelta)
                onDispose { activity.tastiAvatar = null }
            }

            // The effect reruns when the focus index, zone or group changes. It scrolls only with
            // the remote, and only while focus is in the grid; in touch mode the user scrolls by
            // hand.
            LaunchedEffect(stato.indice, stato.zona, gruppoScelto.value) {
                if (!ctx && stato.zona != Zona.GRUPPI) listState.animateScrollToItem(stato.indice)
            }

            // Il fondo oscura la pagina sotto; un tocco fuori dalla finestra la chiude.
            // Col tocco la finestra occupa tutto lo schermo.
            Box(
                Modifier.fillMaxSize().background(Color(0xCC000000))
                    .clickable(remember { MutableInteractionSource() }, null) { chiudi() }.testTag("finestra-avatar"),
                contentAlignment = Alignment.Center,
            ) {
                Column(
                    Modifier.fillMaxSize(if (ctx) 1f else if (ctx) 0.8f else 0.85f).clip(forma(if (ctx) 0 else 16))
                        .background(if (ctx) Moderno.fondo else Color(0xF2101418))
                        // Un tocco dentro la finestra non la chiude.
                        .clickable(remember { MutableInteractionSource() }, null) { }
                        .padding(28.tv, (if (ctx) 40 else 20).tv).then(if (ctx) Modifier.testTag("avatar-verticale") else Modifier),
                    verticalArrangement = Arrangement.Top,
                ) {
                    if (ctx) Row(
                        Modifier.padding(bottom = 8.tv),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        TastoIndietroTelefono(
                            Modifier.offset(x = TastoIndietroTelefono.margine() - 28.tv).padding(end = 14.tv),
                            "verticale-indietro",
                        ) {
                            chiudi()
                        }
                        T("Scegli l'avatar", 30, peso = 800)
                    }
                    // A blank name shows an ellipsis instead.
                    T("Avatar per {nome}".replace("{nome}", nome.ifBlank { "…" }), if (ctx) 22 else 32, peso = 600)
                    Row(Modifier.fillMaxWidth().padding(vertical = 12.tv), horizontalArrangement = Arrangement.spacedBy(12.tv), verticalAlignment = Alignment.Top) {
                        Avatar.GRUPPI.forEachIndexed { i, g ->
                            val n = avatar.count { e -> e.gruppo == g }
                            val sel = g == gruppoScelto.value
                            val focoGruppo = !ctx && stato.zona == Zona.GRUPPI && stato.gruppo == i
                            Box(
                                Modifier.weight(1f).semantics { contentDescription = g; focused = focoGruppo }
                                    .anelloFuori(Tema.osd.pulsanteFuoco, 20, focoGruppo).clip(forma(20))
                                    .background(if (sel) Colori.oro else Color(0x33FFFFFF))
                                    .clickable(remember { MutableInteractionSource() }, null) {
                                        gruppoScelto.value = Avatar.GRUPPI[i]
                                        stato.gruppo = i
                                        // With the remote, opening a group puts focus back on its
                                        // first avatar.
                                        if (!ctx) stato.indice = 0
                                    }.padding(14.tv, 8.tv),
                                contentAlignment = Alignment.Center,
                            ) {
                                T(
                                    "${nomeCategoria.getOrNull(i) ?: g} · $n", if (ctx) 15 else 22,
                                    color = if (sel) Color.Black else Color.White, peso = 600,
                                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                                )
                            }
                        }
                    }
                    // Cells are narrower in touch mode, so more columns fit.
                    val schede = if (ctx) 80 else 140
                    BoxWithConstraints(Modifier.fillMaxWidth().weight(1f)) {
                        // Tante colonne quante celle larghe almeno `schede` ne entrano.
                        val colonne = maxOf(1, (maxWidth / schede.tv).toInt())
                        // This keeps the column count seen by AvatarStato in step with the grid
                        // whenever the width changes.
                        LaunchedEffect(colonne) { dimensione.intValue = colonne }
                        LazyVerticalGrid(
                            columns = GridCells.Fixed(colonne),
                            modifier = Modifier.fillMaxSize(),
                            state = listState,
                            horizontalArrangement = Arrangement.spacedBy(8.tv),
                            verticalArrangement = Arrangement.spacedBy(8.tv),
                        ) {
                            itemsIndexed(gruppiMostrati.value) { i, voce ->
                                val foco = !ctx && stato.zona != Zona.GRUPPI && stato.indice == i
                                Box(
                                    Modifier.aspectRatio(1f).anelloFuori(Tema.osd.pulsanteFuoco, 18, foco).clip(forma(18))
                                        .background(if (voce.chiave == scelto) Colori.oro else Color(0x33FFFFFF))
                                        .clickable { suScelta(voce.chiave) },
                                    contentAlignment = Alignment.Center,
                                ) { ImmagineAvatar(voce, Modifier.fillMaxSize()) }
                            }
                        }
                    }
                    T(
                        if (ctx) "Un tocco sceglie; scorri per vederne altri" else "OK sceglie; Su porta sui gruppi, OK su un gruppo lo apre; Indietro chiude",
                        if (ctx) 13 else 18, color = Colori.grigio,
                        modifier = Modifier.align(Alignment.CenterHorizontally))
                }
            }
        }

    }
}
