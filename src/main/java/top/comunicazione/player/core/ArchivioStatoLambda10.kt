package top.comunicazione.player.core

// Azioni sullo stato del catch-up scelte da classId: 0 apre la scheda della
// registrazione sotto il cursore; le altre dicono se si è in cima alla zona.
class ArchivioStatoLambda10(
    private val f0: ArchivioStato,
    private val classId: Int,
) : () -> Any? {

    override fun invoke(): Any? {
        // classId 0 returns Unit. Every other value returns a Boolean.
        return when (classId) {
            0 -> {
                val stato = f0
                // An index outside the list gives null, which leaves no card open.
                stato.scheda = stato.registrazioni.getOrNull(stato.indiceRegistrazione)
                Unit
            }
            else -> {
                val stato = f0
                val z = stato.zona
                val icat = stato.indiceCategoria
                val ilis = stato.indiceLista
                val ireg = stato.indiceRegistrazione
                // Vero con una scheda aperta o col cursore sulla prima riga della zona.
                stato.scheda != null ||
                    z == ArchivioStato.Zona.CATEGORIE && icat == 0 ||
                    z == ArchivioStato.Zona.CANALI && ilis == 0 ||
                    z == ArchivioStato.Zona.REGISTRAZIONI && ireg == 0
            }
        }
    }
}
