/*
 * Immutable value of three non-null strings, where equality and hashing compare all three fields.
 */
package top.comunicazione.player.core

data class Credenziali(val dns: String, val username: String, val password: String)
