package top.comunicazione.player.core

/**
 * Regole della schermata "Gestione profili", senza Context: avvisi sul
 * PIN, controllo dell'ultimo adulto, corpo delle richieste al server e
 * testi degli errori.
 */
object GestioneProfili {

    /** Il profilo come lo si sta scrivendo nella schermata. */
    data class Bozza(
        val n: Int?,
        val nome: String,
        val avatar: String,
        val tipo: String,
        val pin: String?,
        val pinAmbito: String = "profilo",
    )

    /** Le sezioni nel loro ordine: nome nella mappa e chiave con cui cercarle. */
    val SEZIONI = listOf("live" to "live", "film" to "movies", "serie" to "series")

    /**
     * Vero se [selezionati] contiene un profilo bambino e un profilo
     * adulto che ha il PIN, mentre in [tutti] lo stesso profilo adulto
     * (per numero) ne era ancora senza.
     */
    fun avvisoPinBambino(tutti: List<Profilo>, selezionati: List<Profilo>): Boolean {
        val ciSonoIlbambino = selezionati.any { it.bambino }
        if (!ciSonoIlbambino) return false
        val adultiSenzaPin = tutti.filter { it.adulto && it.pin == null }.map { it.n }.toSet()
        /**
         * True only when the PIN is new: adult 2 with a PIN in the selection but none in the full
         * list, plus any child selected.
         */
        return selezionati.any { it.adulto && it.pin != null && it.n in adultiSenzaPin }
    }

    /**
     * Per ogni sezione, le categorie non da adulti come mappe con "id"
     * e "nome"; una sezione assente diventa una lista vuota.
     */
    fun perLaCreazione(perSezione: Map<String, List<Categoria>>): LinkedHashMap<String, List<Map<String, String>>> {
        val map = LinkedHashMap<String, List<Map<String, String>>>()
        for ((mobile, api) in SEZIONI) {
            val cats = perSezione[api].orEmpty()
                .filterNot { Parentale.eCategoriaAdulta(it.nome) }
            map[mobile] = cats.map { c -> mapOf("id" to c.id, "nome" to c.nome) }
        }
        return map
    }

    /**
     * Vero se, tolti il profilo [idEscluso] e quello della bozza e
     * aggiunto il tipo della bozza, resta almeno un profilo non bambino.
     */
    fun restaUnAdulto(profili: List<Profilo>, bozza: Bozza?, idEscluso: Int?): Boolean {
        // The draft's own saved copy is dropped and its new type added below, so a profile being
        // edited counts once, with the type it is about to get.
        val tipi = profili
            .filter { (idEscluso == null || it.n != idEscluso) &&
                      (bozza?.n == null || it.n != bozza.n) }
            .map { it.tipo }
            .toMutableList()
        bozza?.let { tipi.add(it.tipo) }
        return tipi.isNotEmpty() && tipi.any { it != "bambino" }
    }

    /**
     * Il corpo di una richiesta al server. Alla creazione il PIN va solo
     * se c'e'; in una modifica, con [pinConosciuto], va sempre (vuoto se
     * la bozza non ne ha). "pin_ambito" va solo per un profilo non
     * bambino col PIN: alla creazione sempre, in una modifica solo con
     * [confermato].
     */
    fun richiesta(
        azione: String,
        bozza: Bozza?,
        idPinDaUsare: Int? = null,   // se dato, prende il posto del numero della bozza
        pinConosciuto: Boolean = true,
        categorie: Map<String, Any?>? = null,
        impostazioni: Map<String, Any?>? = null,
        confermato: Boolean = false,
    ): LinkedHashMap<String, Any> = linkedMapOf<String, Any>("azione" to azione).apply {
        // The explicit id wins over the draft's number, so a request can target a profile other
        // than the draft.
        val n = idPinDaUsare ?: bozza?.n
        if (n != null) put("n", n)
        // For "cancella" the draft fields are left out, so only "azione", "n" and any "categorie"
        // are sent.
        if (bozza != null && azione != "cancella") {
            put("nome", bozza.nome.trim())
            put("avatar", bozza.avatar)
            put("tipo", bozza.tipo)
            // A child profile never sends "pin_ambito", though at creation its PIN still goes as
            // "pin_ingresso".
            val conPin = bozza.tipo != "bambino" && bozza.pin != null
            if (azione == "crea") {
                if (bozza.pin != null) put("pin_ingresso", bozza.pin)
                if (conPin) put("pin_ambito", bozza.pinAmbito)
            } else {
                // The key is always present here: an empty string stands for a draft without a
                // PIN.
                if (pinConosciuto) put("pin_ingresso", bozza.pin ?: "")
                if (confermato && conPin) put("pin_ambito", bozza.pinAmbito)
            }
        }
        if (categorie != null) put("categorie", categorie)
        // Settings are sent only at creation; categories go with any action.
        if (azione == "crea" && impostazioni != null) put("impostazioni", impostazioni)
    }

    /** Il motivo in italiano chiaro, dal testo del server o dall'esito. */
    fun testo(motivo: String?, esito: Int): String = when {
        // A missing connection is checked first, so any server reason is ignored when esito is 0.
        esito == 0 -> "Serve la connessione a internet per creare, modificare o eliminare un profilo"
        motivo == "limite_profili" -> "Questa lista ha gia' 5 profili"
        motivo == "nome_doppio" -> "C'e' gia' un profilo con questo nome"
        motivo == "ultimo_adulto" -> "Serve almeno un profilo adulto"
        motivo == "profilo_1" -> "Il profilo Principale non si elimina"
        motivo == "pin_adulto_richiesto" -> "Con un profilo bambino tutti i profili adulti devono avere il PIN"
        motivo == "pin_ambito" || motivo == "pin_ambito_bambino" || motivo == "pin_ambito_senza_pin" ->
            "La scelta del PIN non e' stata accettata: riprova"
        // Known server reasons take priority over these status codes.
        esito == 404 -> "Questo profilo non c'e' piu'"
        esito == 429 -> "Troppe modifiche in poco tempo: riprova fra un minuto"
        esito == 403 || esito == 410 -> "Il server non riconosce ancora questa lista: riprova fra poco"
        else -> "Non riuscito (errore $esito): riprova"
    }
}
