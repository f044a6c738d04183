/*
 * Saves the profile draft only when it differs from the last saved one. The check uses equals, so
 * an unchanged draft (bozza equal to salvata) triggers nothing.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import top.comunicazione.player.core.GestioneProfili
import top.comunicazione.player.core.ProceduraProfilo

internal fun salvaSeModificata(
    scope: CoroutineScope,
    app: Applicazione,
    m: Applicazione.ModificaProfilo,
    bozza: MutableState<GestioneProfili.Bozza>,
    salvata: MutableState<GestioneProfili.Bozza>,
    stileDopo: MutableState<Boolean?>,
    pinCambiato: MutableState<Boolean>,
    ambitoCambiato: MutableState<Boolean>,
    inCorso: MutableState<Boolean>,
    crea: ProceduraProfilo,
    avvisoBambino: MutableState<Boolean>,
    stileAcceso: MutableState<Boolean>
) {
    // The remaining states are forwarded with stileDopo placed before salvata. The final false is
    // fixed for this path.
    if (bozza.value != salvata.value) Ordine.paginaProfiloSalva(
        scope,
        app,
        m,
        bozza,
        stileDopo,
        salvata,
        pinCambiato,
        ambitoCambiato,
        inCorso,
        crea,
        avvisoBambino,
        stileAcceso,
        false
    )
}
