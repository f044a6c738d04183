package top.comunicazione.player.android

/** La nota accanto a un'immagine: quando si ricontrolla, e da cosa si riparte. */
internal class Nota(
    val scadenza: Long,
    val etag: String?,
    val modificato: String?,
)
