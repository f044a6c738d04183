/*
 * Packs two effect bodies behind one function type. Each public constructor stores its arguments
 * in generic slots tagged with classId 0 or 1. invoke casts the slots back and installs a key
 * handler built by PaginaLiveKtExternalSyntheticLambda3 on the activity's suTasto. The casts rely
 * on the slot order fixed by the constructors, so the two must change together.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import top.comunicazione.player.core.Categoria
import top.comunicazione.player.core.HomeStato

// Corpo di due DisposableEffect, impacchettati in una sola classe: classId sceglie quale
// replicare; entrambi impostano il gestore dei tasti dell'activity (suTasto).
class PaginaCampionatiEffetto private constructor(
    private val classId: Int,
    private val activity: MainActivity?,
    private val stateA: MutableState<*>,
    private val objB: Any?,
    private val flag: Boolean,
    private val objD: Any?,
    private val objE: Any?,
    private val app: Applicazione,
    private val stateG: MutableState<*>,
    private val stateH: MutableState<*>,
) : (DisposableEffectScope) -> DisposableEffectResult {

/**
 * For classId 0, stato goes to stateA, scope to objB, s to objD, lista to objE, potrebbeNav to
 * stateG and diOrdine to stateH.
 */
constructor(
    activity: MainActivity?,
    stato: MutableState<CampionatiStato?>,
    scope: CoroutineScope,
    selezionato: Boolean,
    s: CampionatiStato,
    lista: ArrayList<*>,
    app: Applicazione,
    potrebbeNav: MutableState<Boolean>,
    diOrdine: MutableState<Boolean>,
) : this(0, activity, stato, scope, selezionato, s, lista, app, potrebbeNav, diOrdine)

/**
 * For classId 1, potrebbeNav goes to stateA, ui to objB, schermoMan to objD, schermoAut to objE,
 * diOrdine to stateG and categorie to stateH.
 */
constructor(
    activity: MainActivity?,
    selezionato: Boolean,
    ui: ImpostazioniStato,
    app: Applicazione,
    potrebbeNav: MutableState<Boolean>,
    diOrdine: MutableState<Boolean>,
    categorie: MutableState<List<Categoria>>,
    schermoMan: MutableState<List<String>>,
    schermoAut: MutableState<List<String>>,
) : this(1, activity, potrebbeNav, ui, selezionato, schermoMan, schermoAut, app, diOrdine, categorie)

@Suppress("UNCHECKED_CAST")
override fun invoke(DisposableEffect: DisposableEffectScope): DisposableEffectResult {
    return when (classId) {
        0 -> {
            val scope = objB as CoroutineScope
            val s = objD as CampionatiStato
            val lista = objE as ArrayList<*>
            // The handler receives app.squadraSopra as read at the moment the effect runs.
            val tasto = PaginaLiveKtExternalSyntheticLambda3(
                stateA as MutableState<CampionatiStato?>, app.squadraSopra, flag, s, lista as ArrayList<HomeStato.Voce>, app,
                stateG as MutableState<Boolean>, stateH as MutableState<Boolean>,
            )
            // This branch requires a non-null activity and throws otherwise; the handler's result
            // is cast to Boolean.
            activity!!.suTasto = { tasto(it) as Boolean }
            PaginaVodOnDispose(activity, 5)
        }

        else -> {
            // With a null activity nothing is installed and an empty onDispose is returned.
            if (activity != null) {
                val ui = objB as ImpostazioniStato
                val schermoMan = objD as MutableState<List<String>>
                val schermoAut = objE as MutableState<List<String>>
                activity.suTasto = PaginaLiveKtExternalSyntheticLambda3(
                    flag, ui, app, stateA as MutableState<Boolean>, stateG as MutableState<Boolean>,
                    stateH as MutableState<List<Categoria>>, schermoMan, schermoAut,
                ).let { t -> { e -> t(e) as Boolean } }
            }
            if (activity != null) PaginaVodOnDispose(activity, 3) else DisposableEffect.onDispose {}
        }
    }
}
}
