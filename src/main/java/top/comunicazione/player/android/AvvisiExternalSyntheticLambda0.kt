/*
 * Bundles many single-argument functions into one class: the constructor's classId picks which
 * branch invoke runs, so each instance acts as one fixed function over Any?. Each branch casts the
 * argument to the type it expects, so a mismatched argument throws ClassCastException. Some
 * branches return a changed copy of a Playlist or state object, some derive a key or label, some
 * set Compose semantics, focus or graphics-layer properties and return Unit, and two probe the
 * device through the given Context. Ids without their own branch, such as 29 or a negative id,
 * fall to the last branch.
 */
package top.comunicazione.player.android

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.webkit.WebView
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.testTag
import java.io.InputStream
import top.comunicazione.player.core.Aggiornamento
import top.comunicazione.player.core.ArchivioServer
import top.comunicazione.player.core.GuardaloSu
import top.comunicazione.player.core.Playlist
import top.comunicazione.player.core.Profili
import top.comunicazione.player.core.ProfiliIniziali
import top.comunicazione.player.core.Vita
import top.comunicazione.player.core.Xui

/** Più funzioni raccolte in una sola classe: [classId] sceglie quale eseguire. */
class AvvisiExternalSyntheticLambda0(private val classId: Int) : (Any?) -> Any? {
    override fun invoke(obj: Any?): Any? {
        return when (classId) {
            0 -> Unit
            1 -> {
                val playlist = obj as Playlist
                // Returns a copy with the flag set to true, and plus replaces any existing
                // profiliInizialiInCorso entry.
                playlist.copy(extra = playlist.extra + ("profiliInizialiInCorso" to true))
            }
            2 -> {
                suAvviso(obj as String)
                Unit
            }
            3 -> {
                // Builds a key=value pair in which only the value goes through encodeURIComponent;
                // a value that is not a String throws ClassCastException.
                val entry = obj as Map.Entry<*, *>
                "${entry.key}=" + Xui.encodeURIComponent(entry.value as String)
            }
            4 -> {
                val playlist = obj as Playlist
                val extra = playlist.extra
                // When Profili.scelto already reports true, the same instance comes back;
                // otherwise a copy gains profiloScelto = true.
                if (!Profili.scelto(extra)) playlist.copy(extra = extra + ("profiloScelto" to true)) else playlist
            }
            5 -> {
                val playlist = obj as Playlist
                val extra = playlist.extra
                // Counterpart of branch 1: the flag is removed only when ProfiliIniziali.inCorso
                // reports it, and otherwise the playlist is returned unchanged.
                if (ProfiliIniziali.inCorso(extra)) playlist.copy(extra = extra - "profiliInizialiInCorso") else playlist
            }
            6 -> (obj as ArchivioServer.Canale).id
            7 -> obj as ArchivioServer.Giorno
            8 -> obj as String
            9 -> {
                // Joins start and title with a vertical bar, so an inizio printing as 20 and
                // titolo "Tg" give "20|Tg".
                val programma = obj as ArchivioServer.Programma
                "${programma.inizio}|${programma.titolo}"
            }
            10 -> (obj as ArchivioServer.Categoria).id
            // Yields the wrapped cause, which is null when the throwable has none.
            11 -> (obj as Throwable).cause
            12 -> {
                (obj as SemanticsConfiguration).set(AlphaBarra, 0.5f)
                Unit
            }
            13 -> obj as String
            14 -> Unit
            15 -> {
                val scope = obj as GraphicsLayerScope
                scope.shape = RoundedCornerShape(CaroselloTop10.RAGGIO_BACKDROP)
                scope.clip = true
                // Offscreen compositing together with clip renders the layer into its own buffer,
                // cut to the rounded shape.
                scope.compositingStrategy = CompositingStrategy.Offscreen
                Unit
            }
            16 -> {
                (obj as SemanticsConfiguration).contentDescription = "Ricerca"
                Unit
            }
            17 -> (obj as GuardaloSu.Voce).variante.id
            18 -> {
                (obj as FocusProperties).canFocus = false
                Unit
            }
            19 -> {
                // Una WebView è disponibile? Nel dubbio si risponde di sì.
                val context = obj as Context
                var disponibile = false
                try {
                    // From API 26 the platform reports the current WebView provider directly;
                    // below that, finding one fixed package counts as availability.
                    if (Build.VERSION.SDK_INT >= 26) {
                        if (WebView.getCurrentWebViewPackage() != null) {
                            disponibile = true
                        }
                    } else {
                        context.packageManager.getPackageInfo("com.google.android.webview", 0)
                        disponibile = true
                    }
                } catch (e: Throwable) {
                    // Any failure during the probe counts as available, the opposite of branch 20.
                    disponibile = true
                }
                disponibile
            }
            20 -> {
                // C'è un'app che apre i link di YouTube?
                val context = obj as Context
                var disponibile = false
                try {
                    // Asks the package manager whether any activity resolves a VIEW intent for a
                    // vnd.youtube URI; a failure leaves the answer false.
                    if (context.packageManager.resolveActivity(
                            Intent("android.intent.action.VIEW", Uri.parse("vnd.youtube:dQw4w9WgXcQ")), 0
                        ) != null
                    ) {
                        disponibile = true
                    }
                } catch (e: Throwable) {
                }
                disponibile
            }
            21 -> Unit
            22 -> obj as Int
            23 -> BitmapFactory.decodeStream(obj as InputStream)
            24 -> {
                (obj as GraphicsLayerScope).compositingStrategy = CompositingStrategy.Offscreen
                Unit
            }
            25 -> Unit
            // Returns a copy with uscita cleared and leaves the input object as it was.
            26 -> (obj as Vita.Stato).copy(uscita = null)
            27 -> {
                (obj as SemanticsConfiguration).testTag = "aggiornamento-fuoco"
                Unit
            }
            // Labels depend on ordinal position, so reordering Aggiornamento.Azione changes them:
            // ordinals 2 and 5 both give "Dopo", while ordinal 0 or any ordinal above 5 gives an
            // empty string.
            28 -> when ((obj as Aggiornamento.Azione).ordinal) {
                1 -> "Aggiorna"
                2, 5 -> "Dopo"
                3 -> "Installa"
                4 -> "Apri le impostazioni"
                else -> ""
            }
            else -> {
                (obj as SemanticsConfiguration).testTag = "aggiornamento"
                Unit
            }
        }
    }
}
