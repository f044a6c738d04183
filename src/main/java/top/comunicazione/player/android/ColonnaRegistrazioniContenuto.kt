package top.comunicazione.player.android

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import top.comunicazione.player.Tema
import top.comunicazione.player.core.ArchivioStato
import top.comunicazione.player.core.GruppoGiorno
import top.comunicazione.player.core.Registrazione

@Composable
internal fun BoxWithConstraintsScope.ColonnaRegistrazioniContenuto(
    touch: Boolean,
    ls: LazyListState,
    righe: List<Pair<GruppoGiorno?, Registrazione?>>,
    stato: ArchivioStato,
    aFuoco: Registrazione?,
    fuocoSospeso: Boolean,
    fmt: String,
    suTap: (Registrazione) -> Unit
) {
    // con il touch ogni riga è alta un ottavo della colonna
    val rigaDp = if (touch) maxHeight / 8 else 0.dp
    // The content lambda is rebuilt only when a key changes. A new suTap instance on each call
    // rebuilds it every recomposition.
    val contenuto = remember(
        righe,
        touch,
        rigaDp,
        stato,
        aFuoco,
        fuocoSospeso,
        fmt,
        suTap
    ) {
        ColonnaRegistrazioniLambda(
            righe,
            touch,
            stato,
            aFuoco,
            fuocoSospeso,
            fmt,
            suTap,
            rigaDp
        )
    }
    // Without touch rigaDp is 0.dp and is never applied, so rows size to their content. A 480.dp
    // column gives 60.dp touch rows.
    LazyColumn(
        Modifier.fillMaxSize(),
        ls,
        content = contenuto
    )
}
