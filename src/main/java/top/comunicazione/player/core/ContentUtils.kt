package top.comunicazione.player.core

/**
 * Le richieste e le risposte della libreria generi del backend (percorsi dopo appPath):
 * POST `_bo/generi/{base}/righe` con le categorie ammesse, GET `_bo/generi/{base}/{riga}` a pagine.
 */
object ContentUtils {

    fun percorsoRighe(base: String): String = "_bo/generi/${Xui.encodeURIComponent(base)}/righe"

    /** Il corpo della richiesta delle righe: dispositivo, utente, pagina e categorie ammesse. */
    fun corpoRighe(did: String, u: String?, p: Int?, generi: List<String>): String =
        Xui.serializza(linkedMapOf("did" to did, "u" to u, "p" to p, "categorie" to generi.distinct().sorted()))

    fun percorsoPagina(base: String, tipo: String, did: String, d: String, pagina: Int, limite: Int, q: String?): String =
        "_bo/generi/${Xui.encodeURIComponent(base)}/${Xui.encodeURIComponent(tipo)}?did=${Xui.encodeURIComponent(did)}" +
            "&d=${Xui.encodeURIComponent(d)}&pagina=$pagina&limite=$limite" + (q?.let { "&q=" + Xui.encodeURIComponent(it) } ?: "")

    private fun testi(v: Any?): ArrayList<String>? = Xui.arr(v)?.mapNotNullTo(ArrayList()) { Xui.stringa(it) }

    private fun voci(v: Any?): ArrayList<GeneriTmdb.Voce> =
        Xui.arr(v).orEmpty().mapNotNullTo(ArrayList()) { x -> (x as? Map<*, *>)?.let { Xui.voceDa(it) } }

    private fun generi(v: Any?): ArrayList<GeneriTmdb.Genere> = Xui.arr(v).orEmpty().mapNotNullTo(ArrayList()) { x ->
        val m = Xui.obj(x) ?: return@mapNotNullTo null
        GeneriTmdb.Genere(Xui.stringa(m["id"]) ?: return@mapNotNullTo null, Xui.stringa(m["nome"]).orEmpty(),
            Xui.stringa(m["tipo"]).orEmpty(), Xui.stringa(m["n"])?.toDoubleOrNull()?.toInt() ?: 0,
            Xui.stringa(m["pop"])?.toDoubleOrNull()?.toLong() ?: 0L)
    }

    /** Le righe della libreria; null se la risposta non è un oggetto leggibile. */
    fun leggiRighe(body: String?): GeneriTmdb.Righe? = try {
        Xui.obj(Xui.parse(body))?.let { m ->
            GeneriTmdb.Righe(Xui.stringa(m["v"]).orEmpty(), Xui.stringa(m["filtro"]).orEmpty(), Xui.stringa(m["ordine"]).orEmpty(),
                generi(m["righe"]), generi(m["speciali"]), Xui.stringa(m["righeId"]), voci(m["carosello"]),
                GruppiCategorie.leggi(m), testi(m["preferite"]), Xui.stringa(m["ordinePreferite"]), voci(m["evidenza"]))
        }
    } catch (e: Exception) { null }

    /** Una pagina di una riga; null se la risposta non è un oggetto leggibile. */
    fun leggiPagina(body: String?): GeneriTmdb.Pagina? = try {
        Xui.obj(Xui.parse(body))?.let { m ->
            fun intero(k: String) = Xui.stringa(m[k])?.toDoubleOrNull()?.toInt() ?: 0
            GeneriTmdb.Pagina(Xui.stringa(m["v"]).orEmpty(), Xui.stringa(m["id"]).orEmpty(), Xui.stringa(m["nome"]),
                Xui.stringa(m["ordine"]), intero("pagina"), intero("pagine"), intero("n"), voci(m["voci"]),
                testi(m["ordini"]), m["conN"] == true)
        }
    } catch (e: Exception) { null }
}
