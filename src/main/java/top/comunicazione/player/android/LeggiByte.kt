package top.comunicazione.player.android

import java.io.File

/** Legge i byte del file [f]. */
internal class LeggiByte(private val f: File) {
    /**
     * Reads the whole file into memory; errors such as a missing file reach the caller.
     */
    suspend operator fun invoke() = f.readBytes()
}
