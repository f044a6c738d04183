package top.comunicazione.player

import java.lang.reflect.Method
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import org.robolectric.internal.bytecode.Sandbox

/**
 * Robolectric's runner with the stand-ins of stubs/ up, and the hosts file written, before any
 * Application is created: the app's first calls (config, device registration) reach this run's
 * stand-ins. The stand-ins' classes stay outside the sandbox, so a test that changes their data
 * changes what they serve; each test starts from stubs/dati alone.
 */
class ConISostituti(classe: Class<*>) : RobolectricTestRunner(classe) {
    init {
        SostitutiDiProva.avvia()
    }

    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("sostituti").build()

    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        sostituti.Azzera.sincronia()
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }
}
