package top.comunicazione.player.core

/**
 * Cerca pillole — le pillole dei generi che compaiono mentre scrivi.
 *
 * Solo il *cosa*: quali pillole e quale cella raggiungono.
 */
internal object CercaPillole {

  /** Sezioni, come in [CercaGuida]. */
  val SEZIONI = CercaGuida.SEZIONI

  /**
   * Pillole dei generi il cui nome normalizzato contiene [q] (almeno 2 caratteri),
   * senza separatori né categorie adulte ([Parentale]); al massimo 10.
   */
  fun daCategorie(q: String, categorie: List<GruppiCategorie.Categoria>?): List<Pillola> {
    val nq = RigheHome.normalizza(q).trim()
    // The query is normalized and trimmed before the length check, so spaces at the edges do not
    // count toward the 2 characters; a null list also gives an empty result.
    if (nq.length < 2 || categorie == null) return emptyList()
    return categorie
      .filter { it.gruppo == "generi" && it.n > 0 && !Separatori.e(it.nome) &&
        !Parentale.eCategoriaAdulta(it.nome) && RigheHome.normalizza(it.nome).contains(nq) }
      .take(10)
      .map { Pillola(it.n, it.id, it.nome, it.sez ?: "home") }
  }

  /** La pillola che porta a [cella], o null se nessuna. */
  fun diCella(cella: String, pillole: List<Pillola>): Pillola? = pillole.firstOrNull { it.cella == cella }

  /** Una pillola genere; [cella] è la chiave della cella che raggiunge. */
  class Pillola(
    val n: Int,
    val id:    String,
    val nome: String,
    val sez:  String,
  ) {
    /**
     * The class check makes an instance of any other class unequal. Only n, id, nome and sez are
     * compared.
     */
    override fun equals(o: Any?): Boolean {
      if (this === o) return true
      if (o == null || this::class != o::class) return false
      val pillola = o as? Pillola ?: return false
      return n == pillola.n && id == pillola.id && nome == pillola.nome && sez == pillola.sez
    }

    /**
     * Derived from id alone: an id "12" gives "g:12", the key [diCella] matches on.
     */
    val cella: String get() = "g:$id"

    override fun hashCode(): Int {
      // An enum's hashCode is identity-based, so this value changes between runs and must not be
      // stored. Equal pillole still hash alike within one run.
      var result = Tipo.GENERE.hashCode()
      result = 31 * result + id.hashCode()
      result = 31 * result + nome.hashCode()
      // foto: sempre null
      result = 31 * result
      result = 31 * result + sez.hashCode()
      result = 31 * result + n
      return result
    }

    override fun toString(): String {
      return "Pillola(tipo=GENERE, id=$id, nome=$nome, foto=null, sez=$sez, n=$n)"
    }
  }

  enum class Tipo { GENERE, ATTORE }
}
