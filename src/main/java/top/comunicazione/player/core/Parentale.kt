package top.comunicazione.player.core

import java.security.MessageDigest
import java.security.SecureRandom

/**
 * Control parental **offline**: es un *umbral por categoría*, no DRM. Las categorías
 * adultas se reconocen por el nombre y el pin se guarda con sal + hash.
 */
internal object Parentale {
    /** Nombres de categoría adultos (comparación exacta, en minúsculas). */
    internal val CATEGORIE_ADULTE = listOf(
        "adult", "adults", "adult content", "adult movies", "adult series",
        "adulto", "erotic", "erotica", "mature", "nude", "nudity",
        "sex", "sexual", "xxx", "18+", "18 +",
    )

    /** Red de seguridad por palabra clave en el nombre ("XXX - Películas 18+", etc.). */
    private val RE_ADULTE = Regex("(adult|xxx|18\\+|18\\s*plus|sex|porn|nsfw)")

    /** ¿La categoría tiene un nombre adulto? (vacías no cuentan: "no se sabe", se ve.) */
    internal fun eCategoriaAdulta(nome: String?): Boolean {
        // Null, empty and blank names all become empty and count as not adult.
        val n = nome?.trim()?.lowercase().orEmpty()
        if (n.isEmpty()) return false
        if (n in CATEGORIE_ADULTE) return true
        // The keyword may appear anywhere in the lowercased name, so the pattern needs no case
        // flag.
        return n.contains(RE_ADULTE)
    }

    /** Ids de las categorías adultas. */
    internal fun idAdulte(categorie: List<Categoria>): HashSet<String> =
        categorie.filter { eCategoriaAdulta(it.nome) }.map { it.id }.toHashSet()

    /** ¿Corresponde el pin introducido con el sello guardado (sal + hash, v1)? */
    internal fun corrisponde(inserito: String, salvato: String?): Boolean {
        if (salvato.isNullOrEmpty()) return false
        // Stamps without the h1$ prefix are compared as plain text with the entered pin.
        if (!salvato.startsWith("h1$")) return inserito == salvato // compatibilidad
        // This expects exactly "h1", the salt and the hash. The default hex salt never contains
        // '$'.
        val parti = salvato.split("$")
        if (parti.size != 3) return false
        // The stored salt is reused: pin 1234 with salt ab is checked by hashing "ab|1234".
        return sha256Hex("${parti[1]}|$inserito") == parti[2]
    }

    /** Sello de un pin nuevo: "h1$sal$hashHex" (sal aleatoria de 8 bytes por defecto). */
    internal fun impronta(
        pin: String,
        sal: String = ByteArray(8).also { SecureRandom().nextBytes(it) }
            .joinToString("") { "%02x".format(it) },
    ): String {
        return "h1$" + sal + "$" + sha256Hex("$sal|$pin")
    }

    /**
     * Kotlin encodes the string as UTF-8, and the result is 64 lowercase hex characters.
     */
    private fun sha256Hex(s: String): String =
        MessageDigest.getInstance("SHA-256").digest(s.toByteArray())
            .joinToString("") { "%02x".format(it) }

    /**
     * ¿Se puede rastrear? Solo lo que no está en ninguna categoría adulta.
     * categoriaId null = "no se sabe" → sí.
     */
    internal fun tracciabile(categoriaId: String?, idAdulte: Set<String>): Boolean =
        categoriaId == null || categoriaId !in idAdulte
}
