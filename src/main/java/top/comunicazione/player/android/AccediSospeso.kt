/*
 * Runs a manual login and, on any failure other than empty credentials, builds a diagnostic record
 * and stores it in durable telemetry. The error message is shown first. Then the error details,
 * device context and per-attempt DNS results are merged into one map, trimmed so its serialized
 * form stays within 3800 characters. A telemetry flush is launched and the in-progress flag is
 * cleared last.
 */
package top.comunicazione.player.android

import android.os.Build
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.launch
import top.comunicazione.player.core.Accesso
import top.comunicazione.player.core.Xui

suspend fun accediSospeso(
    app: Applicazione,
    utente: MutableState<String>,
    password: MutableState<String>,
    inCorso: MutableState<Boolean>,
) {
    // The trimmed user name is passed as both the first and the third argument, while the password
    // is passed untrimmed.
    val esito = app.accesso.accedi(
        utente.value.trim(),
        password.value,
        utente.value.trim(),
        true,
    )
    when (esito) {
        is Accesso.Esito.Ok -> app.dopoInserimento()
        is Accesso.Esito.Errore -> {
            suAvviso(esito.messaggio)
            // Empty credentials only show the message and record nothing.
            if (esito.motivo != "utente o password vuoti") {
                val u = utente.value.trim()
                val modello = Applicazione.modello
                val android = Build.VERSION.RELEASE ?: ""
                val reteDisponibile = app.reteDisponibile()
                val ora = System.currentTimeMillis()
                val contesto = linkedMapOf<String, Any?>(
                    "u" to u,
                    "dove" to "accesso a mano",
                    "brand" to "marchiodemo",
                    "app" to "0.1.151 c151",
                    "modello" to modello,
                    "android" to android,
                    "sdk" to Build.VERSION.SDK_INT,
                    "rete_dispositivo" to reteDisponibile,
                    "ora" to ora,
                )
                val telemetria = app.telemetria
                val dati = buildMap<String, Any?> {
                    put("categoria", esito.categoria)
                    put("motivo", esito.motivo)
                    put("messaggio", esito.messaggio)
                    put("provati", esito.prove.size)
                    putAll(contesto)
                    val dns = ArrayList<Map<String, Any?>>()
                    for (item in esito.prove) {
                        dns.add(
                            buildMap {
                                put("dns", item.dns)
                                put("esito", item.esito)
                                item.http?.let { put("http", it) }
                                put("ms", item.ms)
                                item.rete?.let { put("rete", it) }
                            },
                        )
                        // The list is put back after each add so the size check below serializes
                        // the map including the newest entry.
                        put("dns", dns)
                        // l'elenco si ferma prima che il record serializzato superi i 3800 caratteri
                        if (Xui.serializza(this).length > 3800) {
                            // The entry that crossed the limit is dropped, and the remaining
                            // attempts are not added.
                            dns.removeAt(dns.size - 1)
                            break
                        }
                    }
                    // This put is needed when there are no attempts, so the key is still present
                    // with an empty list.
                    put("dns", dns)
                    // Counts the omitted attempts: with 12 attempts and 9 kept, altri is 3.
                    if (dns.size < esito.prove.size) {
                        put("altri", esito.prove.size - dns.size)
                    }
                }
                if (telemetria.abilitata) {
                    // Loading before the change keeps the existing records when the list is
                    // written back.
                    telemetria.caricaDurevoli()
                    val durevoli = telemetria.durevoli
                    // tiene al massimo gli ultimi 10 record
                    if (durevoli.size >= 10) {
                        durevoli.removeAt(0)
                    }
                    durevoli.add("accesso_fallito" to Xui.serializza(dati))
                    telemetria.scriviDurevoli()
                }
                // The flush is launched without waiting for it, even when telemetry is disabled.
                app.scope.launch {
                    app.telemetria.flush()
                }
            }
        }
    }
    inCorso.value = false
}
