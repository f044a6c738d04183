package top.comunicazione.player.core

data class Errore(
    val messaggio: String,
) : Esito() {
    /**
     * These fields sit outside the constructor, so equals, hashCode and copy ignore them.
     */
    var motivo: String = messaggio
    var categoria: String = "altro"
    var prove: List<AccessoDns.Prova> = emptyList()

    /**
     * Overwrites both motivo and categoria from the classification.
     */
    fun di(classifica: AccessoDns.Classifica) {
        this.motivo = classifica.motivo
        this.categoria = classifica.categoria
    }
    fun perche(m: String) {
        this.motivo = m
    }
}
