/*
 * Shows a dash after the fourth character of a code while the stored text stays unchanged.
 */
package top.comunicazione.player.android

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import com.google.common.base.Joiner

/** Maschera visiva: dopo le prime 4 cifre si mostra un trattino. */
object TrattinoCodice : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        val cifre: String = text.text
        // With up to four characters nothing is shown differently, so the identity mapping keeps
        // cursor positions as typed.
        if (cifre.length <= 4) return TransformedText(text, OffsetMapping.Identity)
        val mappa: Joiner = Joiner(cifre, 0.toByte())
        // Example: "123456" is shown as "1234-56", and mappa serves as the OffsetMapping between
        // typed and shown positions.
        return TransformedText(AnnotatedString("${cifre.substring(0, 4)}-${cifre.substring(4)}"), mappa)
    }
}
