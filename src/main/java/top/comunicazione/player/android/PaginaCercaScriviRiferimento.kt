package top.comunicazione.player.android

import androidx.compose.runtime.MutableState

/**
 * A one-argument function bound to query and app: the text chosen (a suggestion) becomes the query.
 */
internal class PaginaCercaScriviRiferimento(
    private val query: MutableState<String>,
    private val app: Applicazione,
) : (String) -> Unit {

    /**
     * Each typed string is passed on together with the captured app and query.
     */
    override fun invoke(valore: String) = Ordine.scrivi(app, query, valore)

}
