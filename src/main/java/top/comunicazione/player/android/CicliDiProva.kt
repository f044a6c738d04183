@file:JvmName("CicliDiProva")

package top.comunicazione.player.android

/**
 * Vero quando il codice gira sotto Robolectric.
 */
val robolectric: Boolean =
    android.os.Build.FINGERPRINT == "robolectric"
