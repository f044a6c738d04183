package top.comunicazione.player.android

import java.io.File
import kotlin.jvm.internal.Ref

fun Applicazione.svuotaMemoriaFile(tutto: Ref.BooleanRef) {
    try {
        // Cartelle che non vanno cancellate
        val protette = setOf(
            File(cacheDir, "catalogo"), File(cacheDir, "locandine")
        )
        cacheDir.walkTopDown().forEach { f ->
            if (f == cacheDir) return@forEach // cartella radice
            if (f in protette) return@forEach
            // Directories come before their contents, so a failed delete of one is not counted;
            // only surviving files are.
            if (!f.delete() && f.isFile && f.exists()) tutto.element = false
        }
    } catch (e: Exception) {
        // Any exception during the walk marks the clearing as incomplete.
        tutto.element = false
    }
}
