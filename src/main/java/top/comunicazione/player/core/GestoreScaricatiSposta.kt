package top.comunicazione.player.core

import kotlinx.coroutines.delay

suspend fun GestoreScaricati.sposta(
    da: String, a: String, profilo: String,
    avanzamento: (fatti: Int, totali: Int) -> Unit,
): GestoreScaricati.Spostamento {
    // Same folder: nothing to move, nothing counted.
    if (da == a) return GestoreScaricati.Spostamento(0, 0)
    val daSpostare = daSpostare(profilo, da)
    // Source folder unavailable: every entry counts as skipped.
    if (!cartellaDisponibile(da)) return GestoreScaricati.Spostamento(0, daSpostare.size, assente = true)
    val deposito = this.deposito(a)
    if (!cePosto(deposito, spazioDi(daSpostare))) {
        return GestoreScaricati.Spostamento(0, daSpostare.size, senzaSpazio = true)
    }
    spostando = true
    // Prima si mettono in pausa i download attivi o in attesa
    var fatti = 0
    var saltati = 0
    var niente = false
    try {
        for (scarico in daSpostare.filter { DownloadUtils.attivo(it) || it.stato == "in_attesa" }) {
            pausa(scarico.id, scarico.profilo, "sposta")
        }
        // Attende che i download attivi si fermino, al massimo 200 volte 50 ms
        var cappio = 0; while (attivi > 0 && cappio++ < 200) delay(50)
        // Entries no longer found are neither counted nor reported to avanzamento.
        daSpostare.forEachIndexed { i, giaDaSpostare ->
            val scarico = voce(giaDaSpostare.id, giaDaSpostare.profilo) ?: return@forEachIndexed
            // Appena lo spazio finisce non si prova piu'
            if (!niente) {
                // An unknown length counts as zero bytes.
                if (cePosto(deposito, lunghezzaFile(scarico) ?: 0L)) {
                    if (copia(scarico, deposito)) fatti++ else saltati++
                } else { saltati++; niente = true }
            } else saltati++
            avanzamento(i + 1, daSpostare.size)
        }
    } finally {
        // This also runs on exceptions and cancellation, so entries paused here always get
        // resumed.
        spostando = false
        // Solo i fermi per sposta, non le pause vere dell'utente
        voci.filter { it.stato == "in_pausa" && it.motivo == "sposta" }
            .forEach { passa(it, "in_attesa") { voce -> voce.copy(motivo = null) } }
        // Se resta qualcosa da scaricare si riparte
        if (voci.any { DownloadUtils.attivo(it) || it.stato == "in_attesa" }) avvia()
    }
    return GestoreScaricati.Spostamento(fatti, saltati, senzaSpazio = niente)
}
