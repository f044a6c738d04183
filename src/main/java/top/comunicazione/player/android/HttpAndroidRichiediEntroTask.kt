/*
 * Timer task that disconnects the connection when it fires, ignoring any exception the disconnect
 * throws.
 */
package top.comunicazione.player.android

import java.net.HttpURLConnection
import java.util.TimerTask

class HttpAndroidRichiediEntroTask(private val connection: HttpURLConnection) : TimerTask() {
    override fun run() {
        try {
            connection.disconnect()
        } catch (_: Exception) {
        }
    }
}
