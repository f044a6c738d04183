package top.comunicazione.player.android

import android.graphics.Bitmap
import androidx.compose.ui.geometry.Rect
import top.comunicazione.player.core.Titolo
import top.comunicazione.player.core.UrlImmagine
import top.comunicazione.player.core.UsoImmagine
import top.comunicazione.player.core.Vod

internal class ImmaginiRigo {
    /** Fotogramma congelato dall'ultima chiamata a [congela]. */
    var congelata: FotogrammaRigo? = null

    /** Ultimo fotogramma noto per chiave, riusato da [congela] se la chiave coincide. */
    var ultimo: Pair<String, FotogrammaRigo?>? = null

    val scelte = HashMap<String, ImmagineRigo>()

    /** Calcola la fonte dell'immagine: server, poi Xtream, altrimenti sfocata. */
    fun calcola(chiave: String, server: String?, xui: String?, scuro: Boolean): ImmagineRigo {
        // A cached server or Xtream choice is returned even if the inputs now differ, so a row
        // keeps its image once a real one was picked.
        scelte[chiave]?.takeIf { it.fonte != HeroModerno.Fonte.SFOCATA }?.let { return it }
        val fonte = when {
            !server.isNullOrBlank() -> HeroModerno.Fonte.SERVER
            !xui.isNullOrBlank() -> HeroModerno.Fonte.XUI
            else -> HeroModerno.Fonte.SFOCATA
        }
        // A cached blurred choice is reused only while there is still no server or Xtream image.
        scelte[chiave]?.takeIf { it.fonte == fonte }?.let { return it }
        return ImmagineRigo(fonte, when (fonte) {
            HeroModerno.Fonte.SERVER -> Vod.aMisura(
                server, if (scuro) "w780" else "w1280")
            HeroModerno.Fonte.XUI -> xui
            HeroModerno.Fonte.SFOCATA -> null
        })
    }

    /** Congela il fotogramma per la chiave, riusando l'ultimo se è della stessa chiave. */
    fun congela(chiave: String, rigo: ImmagineRigo, riserva: String?) {
        val fonte = rigo.fonte
        // The blurred source has no image of its own, so it loads the fallback at tile size
        // instead.
        val uso = if (fonte != HeroModerno.Fonte.SFOCATA) UsoImmagine.HERO else UsoImmagine.TESSERA
        val indirizzo = UrlImmagine.perUso(
            if (fonte != HeroModerno.Fonte.SFOCATA) rigo.indirizzo else riserva, uso, false)
        val riuso = ultimo?.takeIf { it.first == chiave }?.second
        if (riuso != null) {
            congelata = riuso
            return
        }
        val bitmap = Locandine.inMemoria(indirizzo)
        congelata = FotogrammaRigo(rigo, bitmap, Rect.Zero, 1.0f, false)
    }

    /** La scelta dell'immagine del titolo [t], tenuta per la sua chiave. */
    fun anticipa(t: Titolo, immagine: ImmagineRigo) = ricorda(chiave(t), immagine)

    /** L'ultimo fotogramma disegnato per il titolo [t], riusato da [congela]. */
    fun fotogramma(t: Titolo, immagine: ImmagineRigo, bitmap: Bitmap?, alfa: Float, fallita: Boolean) {
        ultimo = chiave(t) to FotogrammaRigo(immagine, bitmap, Rect.Zero, alfa, fallita)
    }

    /** The "s"/"f" prefix keeps a series and a film with the same id apart. */
    private fun chiave(t: Titolo) = (if (t.serie) "s" else "f") + t.id

    /** Tiene la scelta per la chiave, con tetto anti-crescita. */
    fun ricorda(chiave: String, scelta: ImmagineRigo) {
        if (scelte[chiave] === scelta) return
        // At 200 entries the whole map is emptied, not one entry evicted, so every row's choice is
        // then recomputed.
        if (scelte.size >= 200) scelte.clear()
        scelte[chiave] = scelta
    }
}
