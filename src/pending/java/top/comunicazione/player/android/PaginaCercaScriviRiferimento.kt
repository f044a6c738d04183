package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics

/**
 * A one-argument function reference bound to query and app. The descriptor string must match the
 * parameter list of the forwarded target.
 */
internal class PaginaCercaScriviRiferimento(
    private val query: MutableState<String>,
    private val app: Applicazione,
) : FunctionReferenceImpl(
    1,
    Intrinsics.Kotlin::class.java,
    "scrivi",
    "PaginaCerca\$scrivi(Ltop/comunicazione/player/android/Applicazione;" +
        "Landroidx/compose/runtime/MutableState;" +
        "Ljava/lang/String;)V",
    0
), (String) -> Unit {

    /**
     * Each typed string is passed on together with the captured app and query.
     */
    override fun invoke(valore: String) = Ordine.scrivi(app, query, valore)

}
