/*
 * Cleans text input before passing it on: keeps only digits when soloCifre is set, then cuts it to
 * lunghezza characters.
 */
package top.comunicazione.player.android

class CifreFiltrate(
    private val onRisultato: (String) -> Unit,
    private val soloCifre: Boolean,
    private val lunghezza: Int,
) : Function1<String?, Unit> {
    override fun invoke(t: String?) {
        var pulito: String = t!!
        if (soloCifre) {
            pulito = pulito.filter { c -> c.isDigit() }
        }
        // For example, "a1b2c3" with soloCifre and lunghezza 2 gives "12".
        onRisultato.invoke(pulito.take(lunghezza))
    }
}
