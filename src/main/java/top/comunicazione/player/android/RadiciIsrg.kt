package top.comunicazione.player.android

import com.lelegiptv.leleg_iptv.R
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.util.Collections

/**
 * Archivio di fiducia con le radici ISRG Root X1 e X2 portate come risorse, da
 * aggiungere a quelle del sistema.
 */
object RadiciIsrg {
    val RISORSE = listOf(
        R.raw.isrg_root_x1,
        R.raw.isrg_root_x2
    )

    /**
     * Le radici del sistema più quelle portate: di sistema nulla si toglie.
     */
    fun archivio(applicazione: Applicazione, sistema: KeyStore): KeyStore {
        val radici = KeyStore.getInstance(KeyStore.getDefaultType())
        // The keystore must be loaded before entries can be added. Loading with null gives an
        // empty store.
        radici.load(null, null)
        for (alias in Collections.list(sistema.aliases())) {
            val certificato = sistema.getCertificate(alias) ?: continue
            // The "sistema:" prefix keeps system aliases apart from the "isrg:" ones.
            radici.setCertificateEntry("sistema:$alias", certificato)
        }
        val fabbrica = CertificateFactory.getInstance("X.509")
        // Aliases follow the position in RISORSE. A resource that fails to parse throws out of
        // this method.
        RISORSE.forEachIndexed { posto, risorsa ->
            applicazione.resources.openRawResource(risorsa).use { cert ->
                radici.setCertificateEntry("isrg:$posto", fabbrica.generateCertificate(cert))
            }
        }
        return radici
    }
}
