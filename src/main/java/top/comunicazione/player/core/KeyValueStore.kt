package top.comunicazione.player.core

import android.content.SharedPreferences

/** La memoria persistente dell'app: testi per chiave, nelle SharedPreferences "impostazioni". */
class KeyValueStore(private val preferenze: SharedPreferences) {
    fun get(chiave: String): String? = preferenze.getString(chiave, null)

    fun set(chiave: String, valore: String) {
        preferenze.edit().putString(chiave, valore).apply()
    }

    fun remove(chiave: String) {
        preferenze.edit().remove(chiave).apply()
    }
}
