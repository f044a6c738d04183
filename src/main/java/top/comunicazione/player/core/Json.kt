/*
 * Streaming JSON parser over a Reader, pulling 65,536 characters at a time into a buffer that peek
 * and next share. valore skips whitespace and dispatches on the first character to oggetto, array,
 * stringa, the literals or numero. oggetto and array call valore again for nested content, so
 * objects become LinkedHashMap, arrays ArrayList, and numbers Long or Double. Each call consumes
 * input, and valore reads exactly one value, leaving anything after it unread. Every syntax error
 * is an IllegalArgumentException.
 */
package top.comunicazione.player.core

import java.io.Reader
import java.io.Serializable

/**
 * JSON parser streaming puro Kotlin, su Reader, letto a blocchi di 65 536 caratteri.
 */
object Json {

    class Lettore(private val r: Reader) {
        private val buf = CharArray(65_536)
        /**
         * bufIdx is the next unread slot, bufLen the count of valid chars, and pos the chars
         * consumed so far, used only in error messages.
         */
        private var bufIdx = 0; private var bufLen = 0; private var pos = 0L

        fun peek(): Int {
            // Refills only when the buffer is exhausted; at end of input it resets both indexes
            // and returns -1 without consuming.
            if (bufIdx >= bufLen) { val n = r.read(buf); if (n <= 0) { bufLen = 0; bufIdx = 0; return -1 }; bufLen = n; bufIdx = 0 }
            return buf[bufIdx].code
        }
        /**
         * Calls peek first so a refill happens before reading; end of input throws instead of
         * returning.
         */
        fun next(): Char { if (bufIdx >= bufLen && peek() < 0) throw IllegalArgumentException("json: fine inattesa a $pos"); pos++; return buf[bufIdx++] }
        fun spazi() { while (true) { val c = peek(); if (c < 0 || !c.toChar().isWhitespace()) return; next() } }
        /**
         * Matches a literal character by character, so "tru" or "nul" throws.
         */
        fun attesa(s: String) { for (c in s) { if (peek() != c.code) throw IllegalArgumentException("json: atteso $s"); next() } }

        fun stringa(): String {
            if (peek() != '"'.code) throw IllegalArgumentException("json: attesa stringa")
            next()
            val b = StringBuilder()
            // If input ends before a closing quote, the loop exits and the throw below runs.
            while (peek() >= 0) {
                val c = next()
                when (c) {
                    '"' -> return b.toString()
                    '\\' -> when (val e = next()) {
                        '"' -> b.append('"'); '\\' -> b.append('\\'); 'n' -> b.append('\n')
                        'r' -> b.append('\r'); 't' -> b.append('\t'); '/' -> b.append('/')
                        'b' -> b.append('\b'); 'f' -> b.append('\u000C')
                        'u' -> { val h = CharArray(4) { next() }; b.append(String(h).toInt(16).toChar()) }
                        else -> b.append(e)
                    }
                    else -> b.append(c)
                }
            }
            throw IllegalArgumentException("json: stringa non chiusa")
        }

        fun valore(): Serializable? {
            spazi()
            val p = peek()
            if (p < 0) throw IllegalArgumentException("json vuoto")
            val c = p.toChar()
            return when {
                c == '{' -> oggetto()
                c == '[' -> array()
                c == '"' -> stringa()
                c == 't' -> { attesa("true"); true }
                c == 'f' -> { attesa("false"); false }
                c == 'n' -> { attesa("null"); null }
                else -> numero()
            }
        }

        fun oggetto(): LinkedHashMap<String, Any?> {
            next() // {
            val m = linkedMapOf<String, Any?>()
            // Handles {} early; with a duplicate key, the later value overwrites the earlier one
            // and keeps the first position.
            spazi(); if (peek() == '}'.code) { next(); return m }
            while (true) {
                spazi(); val k = stringa(); spazi()
                if (peek() != ':'.code) throw IllegalArgumentException("json: atteso :")
                next(); m[k] = valore(); spazi()
                val c = peek()
                if (c == ','.code) { next(); continue }
                if (c == '}'.code) { next(); return m }
                throw IllegalArgumentException("json: atteso , o }")
            }
        }

        fun array(): ArrayList<Any?> {
            next() // [
            val l = ArrayList<Any?>()
            // Handles [] early; otherwise values must be separated by commas, so a trailing comma
            // reaches valore and fails on ].
            spazi(); if (peek() == ']'.code) { next(); return l }
            while (true) {
                l.add(valore()); spazi(); val c = peek()
                if (c == ','.code) { next(); continue }
                if (c == ']'.code) { next(); return l }
                throw IllegalArgumentException("json: atteso , o ]")
            }
        }

        fun numero(): Serializable {
            val b = StringBuilder()
            // Collects any run of digits, signs, dots and e/E. For example, "12" becomes Long 12
            // and "1.5e3" becomes Double 1500.0. Malformed runs like "1-2" or integers beyond Long
            // throw NumberFormatException, which is an IllegalArgumentException.
            while (true) { val c = peek(); if (c < 0) break; val ch = c.toChar(); if (ch.isDigit() || ch == '+' || ch == '-' || ch == '.' || ch == 'e' || ch == 'E') { b.append(ch); next() } else break }
            val s = b.toString()
            if (s.isEmpty()) throw IllegalArgumentException("json: carattere inatteso a $pos")
            return if ('.' in s || 'e' in s || 'E' in s) s.toDouble() else s.toLong()
        }
    }
}
