package top.comunicazione.player.android

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Expiry strip colours, created once and read through the getters.
 */
val AMBRA = Color(4294947584L)
val BIANCO_NOTA = Color(3019898879L)

/** La scadenza della lista in uso; ambra se è passata o manca meno di una settimana. [tocco]: testo più piccolo. */
@Composable
fun StrisciaScadenza(app: Applicazione, tocco: Boolean, modifier: Modifier) {
    val info = app.scadenzaDi(app.archivio.selezionata()?.playlistName) ?: return
    val exp = info.exp
    val scaduta = info.stato.equals("Expired", true) || (exp != null && exp * 1000 <= System.currentTimeMillis())
    if (exp == null && !scaduta) return
    val testo = if (scaduta) "Lista scaduta" else "La lista scade il " + SimpleDateFormat("dd/MM/yyyy", Locale.ITALY).format(Date(exp!! * 1000))
    val vicina = scaduta || exp!! * 1000 - System.currentTimeMillis() < 7 * 86_400_000L
    Box(modifier) { T(testo, if (tocco) 20 else 24, colore = if (vicina) AMBRA else BIANCO_NOTA) }
}
