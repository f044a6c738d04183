/*
 * Runnable whose integer picks one of two deferred actions on a context: 0 writes the string
 * argument into the application's depositoVita store, and any other value links the given
 * back-press dispatcher to the activity's back-invoked dispatcher (Android 13 and later). Both branches cast their
 * arguments unchecked, so a mismatched context or argument throws ClassCastException when run.
 */
package top.comunicazione.player.android

import android.content.ContextWrapper
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedDispatcher

class ApplicazioneLambda84(private val wrapper: ContextWrapper, private val arg: Any?, private val classId: Int) :
    Runnable {

    override fun run() {
        when (classId) {
            0 -> {
                (wrapper as Applicazione).depositoVita.scrivi(arg as String)
            }
            else -> {
                val componentActivity = wrapper as ComponentActivity
                val onBackPressedDispatcher = arg as OnBackPressedDispatcher
                if (Build.VERSION.SDK_INT >= 33) onBackPressedDispatcher.setOnBackInvokedDispatcher(componentActivity.onBackInvokedDispatcher)
            }
        }
    }
}
