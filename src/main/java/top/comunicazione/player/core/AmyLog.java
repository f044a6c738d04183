/*
 * Writes a response's numeric status, turned into text, to Android's debug log under the AMYLOG
 * tag.
 */
package top.comunicazione.player.core;

import android.util.Log;

public class AmyLog {
    public static void ex(final Throwable t) {
    }

    public static void obj(final Object obj) {
    }

    public static void risp(final Risposta risposta) {
        Log.d("AMYLOG", Integer.toString(risposta.getStatus()));
    }
}
