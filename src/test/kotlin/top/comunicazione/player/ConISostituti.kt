package top.comunicazione.player

import java.lang.reflect.Method
import java.util.Base64
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import org.robolectric.internal.bytecode.Sandbox

/**
 * Robolectric's runner with the stand-ins of stubs/ up, and the hosts file written, before any
 * Application is created: the app's first calls (config, device registration) reach this run's
 * stand-ins. The stand-ins' classes stay outside the sandbox, so a test that changes their data
 * changes what they serve; each test starts from stubs/dati alone. The app trusts the stand-in
 * backend's signing key.
 */
class ConISostituti(classe: Class<*>) : RobolectricTestRunner(classe) {
    init {
        SostitutiDiProva.avvia()
    }

    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("sostituti").build()

    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        sostituti.Azzera.sincronia()
        chiaveDeiSostituti(sandbox)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }

    /**
     * The app verifies the signed config with `Applicazione.chiaviFirma` (placeholders in the
     * code): before the Application is created, the sandbox's copy gets the stand-in backend's
     * public key under its kid (stubs/dati/backend.json, "firma").
     */
    private fun chiaveDeiSostituti(sandbox: Sandbox) {
        val firma = sostituti.Dati.backend["firma"] as Map<*, *>
        val compagno = sandbox.robolectricClassLoader.loadClass("top.comunicazione.player.android.Applicazione").getField("Companion").get(null)
        compagno.javaClass.getMethod("setChiaviFirma", LinkedHashMap::class.java)
            .invoke(compagno, linkedMapOf(firma["kid"] as String to Base64.getDecoder().decode(firma["pubblica"] as String)))
    }
}
