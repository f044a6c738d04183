/*
 * Forwards the list identifiers and year to telemetry's chiediPosto, returning its result.
 */
package top.comunicazione.player.android

suspend fun richiestaPosto(app: Applicazione, listaId: String, kind: String, partnerId: String, year: Int?) =
    app.telemetria.chiediPosto(listaId, kind, partnerId, year)
