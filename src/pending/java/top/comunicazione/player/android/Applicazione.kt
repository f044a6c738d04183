/*
 * Application subclass holding EsitoProfilo, a value type for a profile result with a status, an
 * optional code and an optional number. Its equals, hashCode and toString follow data-class rules
 * over those three fields, so results with equal fields compare equal and hash alike.
 */
package top.comunicazione.player.android

import android.app.Application

class Applicazione : Application() {
    class EsitoProfilo(val stato: Int = 0, val codice: String? = null, val n: Int? = null) {
        override fun toString(): String {
            return "EsitoProfilo(stato=" + this.stato + ", codice=" + this.codice + ", n=" + this.n + ")"
        }

        override fun hashCode(): Int {
            val hashCode: Int
            // Standard 31-multiplier hash with null counted as 0: for stato 1, codice null and n 2
            // the result is (1*31 + 0)*31 + 2 = 963.
            val i: Int = this.stato * 31
            val str: String? = this.codice
            var i2: Int
            if (str != null) {
                i2 = str.hashCode()
            } else {
                i2 = 0
            }
            val i3: Int = (i + i2) * 31
            val num: Int? = this.n
            if (num != null) {
                hashCode = num.hashCode()
            } else {
                hashCode = 0
            }
            return i3 + hashCode
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return java.lang.Boolean.TRUE
            }
            if (other !is EsitoProfilo) {
                return java.lang.Boolean.FALSE
            }
            if (this.stato != other.stato) {
                return java.lang.Boolean.FALSE
            }
            // Kotlin != calls equals and treats two nulls as equal, so null codes on both sides
            // pass this check.
            if (this.codice != other.codice) {
                return java.lang.Boolean.FALSE
            }
            return if (this.n == other.n) true else java.lang.Boolean.FALSE
        }
    }
}
