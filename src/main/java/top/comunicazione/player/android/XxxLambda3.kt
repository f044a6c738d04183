/*
 * Copies the live state's full-screen flag onto the application object.
 */
package top.comunicazione.player.android

import top.comunicazione.player.core.LiveStato

internal fun xxxLambda3(app: Applicazione, live: LiveStato) {
    app.liveSchermoIntero = live.schermoIntero
}
