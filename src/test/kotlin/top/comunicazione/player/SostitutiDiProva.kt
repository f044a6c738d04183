package top.comunicazione.player

import java.io.File
import java.net.BindException

/**
 * Starts the stand-ins of stubs/ (sostituti.Sostituti) once per JVM, on the first loopback
 * address whose ports 443 and 80 are free, and points the JVM's hosts file (jdk.net.hosts.file,
 * set by the pom) at that address. [ConISostituti] calls [avvia] before any Application is created.
 */
object SostitutiDiProva {
    fun avvia(): String = synchronized(System.getProperties()) {
        System.getProperty("sostituti.indirizzo")?.let { return it }
        for (n in 1..50) {
            val indirizzo = "127.0.0.$n"
            try {
                sostituti.Sostituti.avvia(indirizzo)
            } catch (e: BindException) {
                continue
            }
            File(System.getProperty("jdk.net.hosts.file")).writeText(File("stubs/hosts").readLines()
                .joinToString("\n", postfix = "\n") { if ("localhost" in it) it else it.replace("127.0.0.1", indirizzo) })
            System.setProperty("sostituti.indirizzo", indirizzo)
            return indirizzo
        }
        error("sostituti: nessun indirizzo libero")
    }
}
