package top.comunicazione.player.android

import java.util.ArrayList
import kotlinx.coroutines.delay
import top.comunicazione.player.core.Tracce

internal suspend fun Riproduttore.provaVideo(motivo: String, video: ArrayList<Tracce.Video?>) {
    // Se entro 8 s non arriva il primo fotogramma, il video si considera rifiutato
    delay(8000)
    // A closed player, a first frame, an earlier rejection or no player ends the check quietly.
    if (chiuso || stato.primoFotogrammaMs != null || stato.videoNonSupportato) return
    val p = player ?: return
    fermaPerRifiuto(p, "$motivo; nessun primo fotogramma in 8 s", video)
}
