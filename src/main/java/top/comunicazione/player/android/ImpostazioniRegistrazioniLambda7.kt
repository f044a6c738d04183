package top.comunicazione.player.android

import android.content.Intent
import androidx.core.app.ActivityCompat

class ImpostazioniRegistrazioniLambda7(
    private val mainActivity: MainActivity,
    private val registrazioni: Registrazioni,
    private val classId: Int,
) : Function0<Unit> {
    override fun invoke() {
        // classId 0 opens the folder picker. Any other value requests the storage permission.
        when (classId) {
            0 -> {
                // scelta della cartella delle registrazioni; se il selettore non si apre, mostra la tendina
                try {
                    val it2 = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or Intent.FLAG_GRANT_PREFIX_URI_PERMISSION)
                    // Request code 7160 tells this result apart when it returns to the activity.
                    mainActivity.startActivityForResult(it2, 7160)
                } catch (_: Exception) { registrazioni.tendina = true }
            }
            else -> {
                // permesso di scrittura; se la richiesta fallisce vale come rifiutato
                try {
                    ActivityCompat.requestPermissions(mainActivity, arrayOf("android.permission.WRITE_EXTERNAL_STORAGE"), 7161)
                } catch (_: Exception) { registrazioni.suPermesso(false) }
            }
        }
    }
}
