/*
 * Turns one untyped value into a settings action chosen by the classId fixed at construction, and
 * usually stores the result in the shared MutableState. The value is cast to a type that depends
 * on classId: Boolean for 0, Int for 1 to 3, a Function0 for 4 and 6, and String for 5 and above.
 * A value of any other type throws ClassCastException.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState

import top.comunicazione.player.core.Modalita

// classId selects which settings action this callback performs
internal class ImpostazioniXxxAzione(
    private val applicazione: Applicazione,
    private val stato: MutableState<Any?>,
    private val classId: Int
) : (Any?) -> Unit {

    override fun invoke(valore: Any?) {
        when (classId) {
            // When true, the state becomes true. When false, the code navigates back and leaves
            // the state unchanged.
            0 -> if (valore as Boolean) {
                stato.value = true
            } else {
                applicazione.navigazione.indietro()
            }
            1 -> {
                // Only 1 selects "ts". Any other Int, such as 0 or 2, falls back to "m3u8".
                val formato = if ((valore as Int) == 1) "ts" else "m3u8"
                stato.value = formato
                applicazione.archivio.impostazione("streamFormat", formato)
                val messaggio = "Formato del flusso impostato su " +
                    if (formato == "ts") "MPEGTS (.TS)" else "HLS (.m3u8)"
                suAvviso(messaggio)
            }
            2 -> {
                val indice = valore as Int
                val modalita: Modalita? = applicazione.modalita.leggi("modalita")
                // If modalita is null or not in the list, indexOf returns -1, so any non-negative
                // index updates the state.
                if (indice != MODALITA_DELLE_VOCI.indexOf(modalita)) {
                    stato.value = indice
                }
            }
            3 -> {
                val formato = if ((valore as Int) == 1) "12hrs" else "24hrs"
                stato.value = formato
                applicazione.archivio.impostazione("timeFormat", formato)
                val messaggio = "Formato dell'ora impostato su " +
                    if (formato == "12hrs") "12 ore" else "24 ore"
                suAvviso(messaggio)
            }
            4 -> {
                // The function is only stored in the state here; it is not called.
                val poi = valore as Function0<*>
                applicazione.azione("archivio", "xxx: pin")
                stato.value = poi
            }
            // Both casts are unchecked, so the state must already hold a String.
            5 -> Ordine.scrivi(applicazione, stato as MutableState<String>, valore as String)
            6 -> {
                val poi = valore as Function0<*>
                applicazione.azione("live", "xxx: pin")
                stato.value = poi
            }
            7 -> {
                val testo = valore as String
                stato.value = testo
                applicazione.homeRicerca = testo
            }
            else -> {
                // Classid 7 and every unlisted classId write the same text to both the state and
                // homeRicerca.
                val testo = valore as String
                stato.value = testo
                applicazione.homeRicerca = testo
            }
        }
    }
}
