package top.comunicazione.player.android

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.res.painterResource
import com.lelegiptv.leleg_iptv.R
import top.comunicazione.player.core.PinAvvioStato
import top.comunicazione.player.core.Playlist
import top.comunicazione.player.core.Profilo
import top.comunicazione.player.core.TentativiPin

object Ordine {
    /** Pagina per inserire il PIN del profilo in uso. */
    @Composable
    fun PaginaPinProfilo(app: Applicazione, act: MainActivity) {
        val tv = LocalTouch.current
        val scope = rememberCoroutineScope()
        val pl = app.archivio.selezionata()
        val profilo = app.profiloInUso()
        val stato = remember { PinAvvioStato() }
        // The profile is read through the lambda on each use, not captured once here.
        val tentativi = remember { TentativiPin { app.profiloInUso() } }
        // Titolo col nome del profilo.
        val base = "Inserisci il PIN di {nome}"
        val frase = base.replace("{nome}", profilo.nome)
        // Remembered once, so it keeps the first profile name; later resets rebuild it from base
        // with the current name.
        val titolo = remember { mutableStateOf(frase) }
        val cifre = remember { mutableStateOf("") }
        val occupato = remember { mutableStateOf(false) }
        // Keyed on the digits, so it runs on every key press; the PIN is checked only once
        // LUNGHEZZA_PIN digits are in, and occupato stops a second check from starting while one
        // is running.
        androidx.compose.runtime.LaunchedEffect(cifre.value) {
            if (!occupato.value && cifre.value.length >= PinCodice.LUNGHEZZA_PIN) {
                occupato.value = true
                val esito = PinCodice.verifica(cifre.value)
                if (esito == TentativiPin.ESITO) {
                    // PIN giusto: si entra nel profilo, dritti ai canali di questo profilo.
                    app.setPinVerificato(true)
                    app.azzeraPreferenza()
                    tentativi.azzera()
                    // Goes straight to the favourites only when the playlist has both flags set;
                    // with no playlist this is always false.
                    val annunciati = if (pl != null && pl.direttiAlPreferito) pl.entrataDirettaFavoriti else false
                    if (pl != null && annunciati) {
                        app.vaiACanali(pl)
                    } else {
                        // With no selected playlist the user is sent to the playlist archive
                        // instead of the channels.
                        app.vai(if (pl == null) Pagina.ArchivioPlaylist else Pagina.CanaliZapping)
                    }
                } else {
                    // A wrong PIN clears the digits and resets the title before the countdown
                    // starts, so an older suffix never stays on screen.
                    cifre.value = ""
                    titolo.value = base.replace("{nome}", profilo.nome)
                    // Each tick rebuilds the title from base, giving for example "Inserisci il PIN
                    // di Anna · Riprova fra 5 s".
                    tentativi.riprovato(scope) { secondi ->
                        titolo.value = base.replace("{nome}", profilo.nome) + " · Riprova fra " + secondi + " s"
                    }
                    // occupato is released only after a wrong PIN; after a right one it stays
                    // true, so no more digits are taken while the page changes.
                    occupato.value = false
                }
            }
        }
        // Allo spegnimento si riparte da capo con i tentativi e il titolo.
        androidx.compose.runtime.LaunchedEffect(stato.spento) {
            // Only the change to true resets things; going back to false leaves the attempts and
            // title as they are.
            if (stato.spento) {
                tentativi.azzera()
                tentativi.spegniTimer()
                titolo.value = frase
            }
        }
        // Via il timer dei tentativi se si lascia la pagina.
        androidx.compose.runtime.DisposableEffect(tv) {
            onDispose { tentativi.spegniTimer() }
        }
        // The vertical layout is used only when tv is true and the modern style is on.
        if (tv && app.stileModerno.acceso) {
            Box(
                modifier = Modifier.fillMaxSize().testTag("pin-profilo"),
                contentAlignment = Alignment.TopStart,
            ) {
                PinVerticale(
                    titolo.value, cifre.value, PinAvvioStato.TASTI,
                    { app.annullaPinProfilo() },
                    { tasto ->
                        stato.svuotaInattivita(scope)
                        // Digits are dropped while a check is running or once the PIN is full;
                        // every key press still resets the inactivity timer.
                        if (!occupato.value && cifre.value.length < PinCodice.LUNGHEZZA_PIN)
                            cifre.value = cifre.value + tasto
                    },
                    { app.annullaPinProfilo() },
                    stato.spento,
                )
            }
        } else {
            // Logo, avatar con tastiera e suggerimento posizionati a mano in un Box.
            Box(
                modifier = Modifier.fillMaxSize().testTag("pin-profilo"),
                contentAlignment = Alignment.TopStart,
            ) {
                // Sfondo a gradiente.
                Sfondo(R.drawable.bg_gradient)
                // Logo in alto a sinistra.
                Row(
                    modifier = Modifier.fillMaxWidth().padding(start = 40.tv, top = (if (tv) 12 else 30).tv, end = 40.tv),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Image(
                        painter = painterResource(R.drawable.logo),
                        contentDescription = "Logo",
                        modifier = Modifier.height((if (tv) 40 else 60).tv),
                    )
                }
                // Avatar a sinistra + numpad a destra, centrati in orizzontale e verticale.
                Row(
                    modifier = Modifier.align(Alignment.Center),
                    horizontalArrangement = Arrangement.spacedBy((if (tv) 48 else 120).tv),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The column is 120 wider than the avatar: 240 when tv is true, 310 otherwise.
                    val dimAvatar = if (tv) 120 else 190
                    Column(
                        modifier = Modifier.width((dimAvatar + 120).tv),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        AvatarTondo(
                            profilo.avatar, dimAvatar, profilo.nome, cerchioBianco = true,
                            modifier = Modifier.testTag("pin-avatar"),
                        )
                        // Nome sotto, in grassetto.
                        T(
                            profilo.nome,
                            if (tv) 22 else 40,
                            Color.White,
                            700,
                            Modifier.padding(top = 12.tv),
                            1,
                            TextOverflow.Ellipsis,
                        )
                        // When tv is true the button sits under the name; otherwise it goes under
                        // the keypad.
                        if (tv) {
                            PulsanteCambia(
                                false,
                                modifier = Modifier.padding(top = 16.tv),
                                onClick = { app.annullaPinProfilo() },
                            )
                        }
                    }
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        PannelloPin(
                            titolo.value, cifre.value,
                            if (tv) -1 else stato.fuoco,
                            stato.spento,
                        ) { tasto ->
                            stato.svuotaInattivita(scope)
                            if (!occupato.value && cifre.value.length < PinCodice.LUNGHEZZA_PIN)
                                cifre.value = cifre.value + tasto
                        }
                        // Fuori dal touch, "Cambia profilo" sotto la tastiera.
                        if (!tv) PulsanteCambia(stato.fuoco == 12, modifier = Modifier.padding(top = 24.tv), onClick = { app.annullaPinProfilo() })
                    }
                }
                // Suggerimento in basso.
                T(
                    "PIN dimenticato? Può toglierlo un altro profilo adulto con il suo PIN dalla matita di Cambia profilo, oppure chiedi al tuo rivenditore",
                    if (tv) 12 else 18,
                    Colori.grigio,
                    modifier = Modifier.align(Alignment.BottomCenter).padding(horizontal = 60.tv, vertical = (if (tv) 6 else 28).tv),
                    righe = 2,
                    align = TextAlign.Center,
                )
            }
        }
    }
}
