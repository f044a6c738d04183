package top.comunicazione.player.core

import top.comunicazione.player.android.FocusUiKtLambda2

/**
 * Il filtro delle categorie per il profilo in uso: le categorie del bambino (`catBambino`, coppie
 * chiave-nome) e le scelte salvate del profilo.
 */
class Filtro(
    val profilo: Profilo,
    val bambini: List<Pair<String, String>>,
    val preferenze: List<Categorie.Scelta>,
) {

    /**
     * Xxx is off only for a profile that is neither bambino nor conXxx.
     */
    val xxxSpento: Boolean
        get() = with(profilo) { !bambino && !conXxx }

    fun categorie(
        sezione: String,
        cats: List<Categoria>,
        extra: List<Categoria> = emptyList(),
        nascondi: Boolean = true
    ): List<Categoria> =
        Categorie.accese(righe(sezione, cats, extra, nascondi && !profilo.bambino))

    fun righe(
        sezione: String,
        cats: List<Categoria>,
        extra: List<Categoria>,
        nascondi: Boolean
    ): ArrayList<Categorie.Riga> {
        val tutte = tutteLeRighe(sezione, cats, extra, nascondi)
        if (xxxSpento) {
            // Adult rows already marked off in tutteLeRighe are dropped here.
            return tutte.filterTo(ArrayList()) { !it.adulta }
        }
        return tutte
    }

    fun tutteLeRighe(
        sezione: String,
        cats: List<Categoria>,
        extra: List<Categoria>,
        nascondi: Boolean
    ): ArrayList<Categorie.Riga> {
        // Any section other than "movies" or "series" is treated as live.
        val tipo = when (sezione) {
            "movies" -> "film"
            "series" -> "serie"
            else -> "live"
        }
        // For bambino, nascondi is passed as false and adult rows are removed outright.
        // Per il bambino una categoria conta se è fra le sue (FocusUiKtLambda2, caso 21).
        val riguarda = { c: Categoria -> !profilo.bambino || FocusUiKtLambda2(this, 21, tipo).invoke(c) as Boolean }
        if (profilo.bambino) {
            // Per il profilo bambino le righe adulte non compaiono affatto
            return Categorie.righe(
                tipo, cats, preferenze,
                riguarda,
                false, inTesta = extra
            ).filterTo(ArrayList()) { !it.adulta }
        }
        val righe = Categorie.righe(
            tipo, cats, preferenze,
            riguarda,
            nascondi, inTesta = extra
        )
        val risultato = ArrayList<Categorie.Riga>(righe.size)
        for (riga in righe) {
            var voce = riga
            // Con l'xxx spento le righe adulte ancora accese vengono mostrate come spente
            if (xxxSpento) {
                val adulta = riga.adulta
                if (adulta && !riga.off) {
                    voce = Categorie.Riga(riga.cat, true, riga.r, adulta)
                }
            }
            risultato.add(voce)
        }
        return risultato
    }

    /**
     * Filtro sugli ID di categoria dei titoli: per il profilo bambino ammette solo le
     * categorie accese, altrimenti esclude quelle spente.
     */
    fun titoli(sezione: String, cats: List<Categoria>): (String) -> Boolean {
        val righe = tutteLeRighe(sezione, cats, emptyList(), false)
        if (profilo.bambino) {
            val consentite = Categorie.accese(righe).map { it.id }.toHashSet()
            return { id -> id in consentite }
        }
        // With xxx off, adult rows come back from tutteLeRighe marked off, so their category IDs
        // land here and their titles are excluded.
        val spente = righe.filter { it.off }.map { it.cat.id }.toHashSet()
        if (spente.isEmpty()) {
            // With nothing off, every ID passes.
            return { true }
        }
        return { id -> id !in spente }
    }
}
