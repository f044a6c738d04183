/*
 * Models a title with alternative versioni. conVersione copies in a chosen version's id, category
 * and extension, and versioneInUso then finds that version by matching id.
 */
package top.comunicazione.player.core

data class Titolo(
    val id: String, val nome: String, val locandina: String?, val categoryId: String?, val extension: String?,
    val serie: Boolean, val voto: String? = null, val aggiunto: Long? = null,
    val versioni: List<Versione> = emptyList(), val anno: Int? = null,
    val cinema: Boolean = false,
) {
    // Copia del titolo che punta alla versione scelta.
    fun conVersione(v: Versione) = copy(id = v.id, categoryId = v.categoryId, extension = v.extension)

    val versioneInUso: Versione? get() = versioni.firstOrNull { it.id == id }
}
