package top.comunicazione.player.android

import android.content.ComponentCallbacks2
import android.content.res.Configuration

/** Quando il sistema chiede memoria, passa il livello a [Locandine.riduci]. */
internal class ConfigurazioneCallbacks : ComponentCallbacks2 {
    /**
     * onLowMemory is handled as the strongest trim level, TRIM_MEMORY_COMPLETE.
     */
    override fun onLowMemory() =
        Locandine.riduci(ComponentCallbacks2.TRIM_MEMORY_COMPLETE)

    override fun onTrimMemory(livello: Int) = Locandine.riduci(livello)
    override fun onConfigurationChanged(c: Configuration) {}
}
