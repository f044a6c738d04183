package top.comunicazione.player.android

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

/**
 * Elemento composable con un flag e un'azione: [id] sceglie quale disegnare.
 */
class PagineLambda26(
    val anyFocused: Boolean,
    val onClick: () -> Unit,
    unused: Int,
    val id: Int,
) {
  /**
   * Every branch gets the same flag and action; only the composable differs.
   * Any id above 2 draws LiveSenzaCategorie.
   */
  @Composable
  operator fun invoke(): Unit = when(id) {
      0->{
        RigaPrivacyTelefono(anyFocused, onClick)
      }
      1->{
        PulsanteCrea(anyFocused, onClick)
      }
      2->{
        Ordine.PuntiniDashboard(anyFocused, onClick)
      }
      else->{
        LiveSenzaCategorie(anyFocused, onClick)
      }
    }
}

/** La Live senza categorie: l'avviso e "Riprova", acceso se [fuoco]. */
@Composable
fun LiveSenzaCategorie(fuoco: Boolean, riprova: () -> Unit) {
    T("Nessun canale", 28, Colori.grigio, modifier = Modifier.padding(top = 40.tv).testTag("live-vuota"))
    Pulsante("Riprova", Modifier.padding(top = 20.tv), focused = fuoco, onClick = riprova)
}
