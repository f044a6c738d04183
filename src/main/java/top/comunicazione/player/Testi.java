/*
 * Holds every user-visible text of the app as one static lookup table that maps dotted keys,
 * grouped by the section before the first dot, to Italian strings. The table is built once, when
 * the class is initialised, by passing a long list of key/value pairs to Kotlin's mapOf. Two
 * equivalent ways of making a pair appear in that list: the raw kotlin.Pair constructor and the
 * small generic helper nested in the class. Some values contain placeholders in braces, such as
 * {t}, {n} or {nome}. The class stores them as literal text and performs no substitution itself.
 */
package top.comunicazione.player;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

/**
 * Catalogo di TUTTE le stringhe visibili dell'app.
 *
 * Chiave col punto (comuni.annulla, menu.liveTv) e testo in italiano.
 */
public abstract class Testi {

    /** The pairs below are written {@code ResultKt.to (k, v)}: Kotlin's {@code k to v}. */
    private static final class ResultKt {
        /**
         * Wraps TuplesKt.to, the Java-visible name of Kotlin's infix to, which builds a Pair whose
         * first element is a and whose second is b. For example, to("collega.riprova", "Riprova")
         * gives a Pair with first "collega.riprova" and second "Riprova". Because the method is
         * generic, the result is typed Pair<String, String>, whereas the raw new Pair calls
         * earlier in the list carry no type arguments. Both kinds are plain kotlin.Pair objects
         * and go into the same vararg of mapOf, so the map treats them the same way.
         */
        static <A, B> Pair<A, B> to(A a, B b) { return TuplesKt.to(a, b); }
    }

    /**
     * Built by MapsKt.mapOf from the pairs in the order written, so iterating the map visits the
     * sections from comuni down to privacy. If two pairs share a key, the value of the later pair
     * is the one kept. Distinct keys with equal text, such as live.guidaAssente and
     * live.guidaVuota, are separate entries. The field is declared as Object, so a reader must
     * cast it to a Map before looking up a key; a key that is not listed yields null from Map.get.
     * Placeholders are stored verbatim: collega.durataMinuti holds "{n} minuti" and
     * collega.troppiErroriFra holds "Troppi tentativi: riprova fra {t}", with {t} and {n} left in
     * the text. Keys may have more than two segments, as in account.stati.Active.
     */
    public final static Object tutte = MapsKt.mapOf (
        // ---- comuni ----
        new Pair ("comuni.cancella", "Cancella"),
        new Pair ("comuni.indietro", "Indietro"),
        new Pair ("comuni.annulla", "Annulla"),
        new Pair ("comuni.chiudi", "Chiudi"),
        new Pair ("comuni.applica", "Applica"),
        new Pair ("comuni.conferma", "Conferma"),
        new Pair ("comuni.si", "Sì"),
        new Pair ("comuni.no", "No"),
        new Pair ("comuni.riprova", "Riprova"),
        new Pair ("comuni.riproduci", "Riproduci"),
        new Pair ("comuni.predefinito", "Predefinito"),
        new Pair ("comuni.ultimiInseriti", "Ultimi inseriti"),
        new Pair ("comuni.ordina", "Ordina"),
        new Pair ("comuni.opzioniOrdinamento", "Opzioni di ordinamento"),
        new Pair ("comuni.salvaModifiche", "Salva le modifiche"),
        new Pair ("comuni.qualcosaStorto", "\u26a0\ufe0f Qualcosa è andato storto"),
        new Pair ("comuni.cerco", "Cerco…"),
        new Pair ("comuni.aggiornoCatalogo", "Aggiorno il catalogo…"),
        new Pair ("comuni.nessunRisultatoPer", "Nessun risultato per"),
        new Pair ("comuni.in", "in"),
        new Pair ("comuni.questaCategoria", "questa categoria"),
        new Pair ("comuni.tutti", "Tutti"),

        // ---- menu di sinistra ----
        new Pair ("menu.home", "Home"),
        new Pair ("menu.liveTv", "TV in diretta"),
        new Pair ("menu.film", "Film"),
        new Pair ("menu.serie", "Serie"),
        new Pair ("menu.archivioTv", "Archivio TV"),
        new Pair ("menu.privacy", "Privacy"),
        new Pair ("menu.impostazioni", "Impostazioni"),
        new Pair ("menu.impostazioniGenerali", "Impostazioni generali"),
        new Pair ("menu.ilMioAccount", "Il mio account"),
        new Pair ("menu.confermaUscita", "Vuoi uscire dall'app?"),
        new Pair ("menu.confermaEsciAccount", "Vuoi uscire dall'account? La lista verrà tolta da questo browser."),
        new Pair ("menu.esciDallApp", "Esci dall'app"),
        new Pair ("menu.esciDallAccount", "Esci dall'account"),

        // ---- Home / cruscotto ----
        new Pair ("dashboard.mancano", "mancano {t}"),
        new Pair ("dashboard.canali", "Canali e guida TV"),
        new Pair ("dashboard.tuttiFilm", "Tutti i film"),
        new Pair ("dashboard.tutteSerie", "Tutte le serie"),
        new Pair ("dashboard.rivedi", "Rivedi i programmi passati"),
        new Pair ("dashboard.continua", "Continua:"),
        new Pair ("dashboard.scade", "scade il"),
        new Pair ("dashboard.lista", "Lista"),
        new Pair ("dashboard.connessioni", "Connessioni (attive / consentite)"),
        new Pair ("dashboard.dispositivi", "Dispositivi con questa lista"),
        new Pair ("dashboard.profili", "Profili"),
        new Pair ("dashboard.questoDispositivo", "Questo dispositivo"),

        // ---- account ----
        new Pair ("account.nonDisponibile", "N/D"),
        new Pair ("account.stati.Active", "Attivo"),
        new Pair ("account.stati.Expired", "Scaduto"),
        new Pair ("account.stati.Banned", "Bloccato"),
        new Pair ("account.stati.Disabled", "Disattivato"),
        new Pair ("account.titolo", "Account"),
        new Pair ("account.stato", "Stato dell'account"),
        new Pair ("account.scadenza", "Scadenza"),

        // ---- scelta della lista ----
        new Pair ("accesso.nomeUtente", "Nome utente"),
        new Pair ("accesso.inserisciPassword", "Inserisci la password"),
        new Pair ("accesso.svuotaCampi", "Svuota i campi"),
        new Pair ("accesso.compilaTutto", "Compila tutti i campi"),
        new Pair ("accesso.accessoInterrotto", "Accesso interrotto"),
        new Pair ("accesso.playlistNonTrovata", "Playlist non trovata"),
        new Pair ("accesso.nessunaSelezionata", "Nessuna playlist selezionata"),
        new Pair ("accesso.confermaRimozione", "Eliminare questa playlist?"),
        new Pair ("accesso.aggiungiUnaPlaylist", "Aggiungi una playlist"),

        // ---- versione troppo vecchia ----
        new Pair ("guscio.titolo", "Aggiorna l'app dallo store"),
        new Pair ("guscio.testo", "Questa versione dell'app ({installata}) non è più supportata: serve almeno la {richiesta}."),
        new Pair ("guscio.istruzioni", "Aggiornala da {store}, poi riaprila."),
        new Pair ("guscio.installata", "Installata"),
        new Pair ("guscio.richiesta", "Richiesta"),
        new Pair ("guscio.storeLg", "LG Content Store"),
        new Pair ("guscio.storeSamsung", "Samsung Apps"),
        new Pair ("guscio.storeAltro", "lo store del televisore"),

        // ---- attivazione ----
        new Pair ("attivazione.titolo", "Il tuo codice TV"),
        new Pair ("attivazione.inAttesa", "In attesa…"),
        new Pair ("attivazione.ricevuta", "Lista ricevuta, accesso in corso…"),
        new Pair ("attivazione.accessoManuale", "Accesso manuale"),
        new Pair ("attivazione.password", "Password"),
        new Pair ("attivazione.serverUrl", "Server (URL)"),
        new Pair ("attivazione.finestraPrivata", "In una finestra privata il codice vale solo finché la finestra resta aperta."),
        new Pair ("attivazione.accedi", "Accedi"),
        new Pair ("attivazione.esci", "Esci"),
        new Pair ("attivazione.nuovaLista", "Nuova lista aggiunta: {utente}"),
        new Pair ("attivazione.listaAggiornata", "Lista aggiornata"),
        new Pair ("attivazione.listaRimossa", "Lista rimossa: {utente}"),
        new Pair ("attivazione.dueModi", "Accedi con utente e password"),
        new Pair ("attivazione.titoloQr", "Inquadra il codice QR con il telefono"),
        new Pair ("attivazione.titoloAccesso", "Accedi con username e password"),
        new Pair ("attivazione.codiceNonDisponibile", "Accesso con codice non disponibile"),

        // ---- il collegamento col telefono ----
        new Pair ("qr.oppure", "Oppure scrivi il codice su servizio.example/collega"),
        new Pair ("qr.collegata", "Collegata dal telefono, accesso in corso…"),
        new Pair ("qr.riprovo", "Riprovo fra poco…"),

        // ---- collegamento ----
        new Pair ("collega.titolo", "Collega la TV"),
        new Pair ("collega.codiceScritto", "Codice del QR"),
        new Pair ("collega.scriviCodice", "Scrivi il codice che vedi sotto il QR sulla TV"),
        new Pair ("collega.avanti", "Avanti"),
        new Pair ("collega.attendi", "Un momento…"),
        new Pair ("collega.codiceNonValido", "Codice non valido: controlla il codice sotto il QR"),
        ResultKt.to ("collega.scadutoOUsato", "Codice scaduto o già usato. Sulla TV c'è già un QR nuovo: inquadralo."),
        ResultKt.to ("collega.troppiErrori", "Troppi tentativi: riprova fra 15 minuti"),
        ResultKt.to ("collega.troppiErroriFra", "Troppi tentativi: riprova fra {t}"),
        // Le durate, per comporre {t}
        ResultKt.to ("collega.durataMinuto", "1 minuto"),
        ResultKt.to ("collega.durataMinuti", "{n} minuti"),
        ResultKt.to ("collega.durataOra", "1 ora"),
        ResultKt.to ("collega.durataOre", "{n} ore"),
        ResultKt.to ("collega.browserNonRiconosciuto", "Questo browser non è riconosciuto dal server: ricarica la pagina"),
        ResultKt.to ("collega.bloccato", "Questo browser è bloccato da chi fornisce il servizio"),
        ResultKt.to ("collega.soloHttps", "La conferma passa solo in https: apri servizio.example con il lucchetto"),
        ResultKt.to ("collega.accediPerCollegare", "Accedi con la tua lista per collegarla a questa TV"),
        ResultKt.to ("collega.restaCollegato", "Questo telefono resterà collegato come browser: conta fra i dispositivi della lista e il posto si libera da solo dopo 7 giorni senza uso."),
        ResultKt.to ("collega.domanda", "Collegare questa TV alla lista {lista}?"),
        ResultKt.to ("collega.collegaA", "Collega la TV a {utente}"),
        ResultKt.to ("collega.sceltaLista", "La lista da collegare"),
        ResultKt.to ("collega.posto", "{usati} dispositivi su {limite}"),
        ResultKt.to ("collega.giaSullaTv", "La lista è già su questa TV: si aggiorna solo la password"),
        ResultKt.to ("collega.postoPieno", "Questa lista è già su {limite} dispositivi: togline uno prima di collegare la TV"),
        ResultKt.to ("collega.listaNonPresente", "Questa lista non è su questo telefono"),
        ResultKt.to ("collega.collega", "Collega"),
        ResultKt.to ("collega.valido", "Il codice vale ancora {t}"),
        ResultKt.to ("collega.invio", "Collegamento in corso…"),
        ResultKt.to ("collega.fatto", "TV collegata"),
        ResultKt.to ("collega.fattoSpiega", "La TV sta entrando con la lista {lista}. Se non entra entro qualche minuto, rifai il QR dalla TV."),
        ResultKt.to ("collega.vaiWeb", "Vai alla web"),
        ResultKt.to ("collega.esciTelefono", "Esci da questo telefono"),
        ResultKt.to ("collega.uscito", "Posto liberato: questo telefono non è più collegato alla lista"),
        ResultKt.to ("collega.lancioInCorso", "Questa TV sta già ricevendo una lista dal rivenditore: riprova fra qualche minuto"),
        ResultKt.to ("collega.tvBloccata", "Questa TV è bloccata da chi fornisce il servizio"),
        ResultKt.to ("collega.stessoDispositivo", "Il codice è di questo stesso dispositivo: inquadralo con un altro"),
        ResultKt.to ("collega.reteAssente", "Connessione assente: riprova"),
        ResultKt.to ("collega.erroreServer", "Il server non risponde: riprova fra poco"),
        ResultKt.to ("collega.riprova", "Riprova"),

        // ---- errori di riprova automatica ----
        ResultKt.to ("riprova.non_abilitato", "Questo account non è abilitato per l'app, riprovo…"),
        ResultKt.to ("riprova.credenziali", "Credenziali non valide, riprovo…"),
        ResultKt.to ("riprova.non_raggiungibili", "Server non raggiungibili, riprovo…"),
        ResultKt.to ("riprova.account_non_attivo", "Account non attivo, riprovo…"),
        ResultKt.to ("riprova.altro", "Accesso non riuscito, riprovo…"),

        // ---- controllo parentale ----
        ResultKt.to ("parentale.titolo", "Controllo parentale"),
        ResultKt.to ("parentale.impostaPin", "Imposta il PIN parentale"),
        ResultKt.to ("parentale.salvaPin", "Salva il PIN"),
        ResultKt.to ("parentale.inserisciPinParentale", "Inserisci il PIN parentale"),
        ResultKt.to ("parentale.inserisciPin", "Inserisci il PIN"),
        ResultKt.to ("parentale.confermaPin", "Conferma il PIN"),
        ResultKt.to ("parentale.categoriaBloccata", "Categoria bloccata. Inserisci il PIN per sbloccarla."),
        ResultKt.to ("parentale.compilaEntrambi", "Compila entrambi i campi"),
        ResultKt.to ("parentale.nonCoincidono", "I due PIN non coincidono"),
        ResultKt.to ("parentale.pinSalvato", "PIN parentale salvato"),
        ResultKt.to ("parentale.pinRimosso", "PIN parentale rimosso"),

        // ---- generali ----
        ResultKt.to ("generali.audioNonSupportato", "Audio non supportato: parte solo il video"),
        ResultKt.to ("generali.videoNonSupportato", "Formato video non supportato da questo dispositivo"),
        ResultKt.to ("generali.apriPlayerEsterno", "Apri con player esterno"),
        ResultKt.to ("generali.formatoOra", "Formato dell'ora"),
        ResultKt.to ("generali.ore12", "12 ore"),
        ResultKt.to ("generali.ore24", "24 ore"),
        ResultKt.to ("generali.scegliFormatoOra", "Scegli un formato dell'ora"),
        ResultKt.to ("generali.formatoOraNonSalvato", "Non sono riuscito a cambiare il formato dell'ora"),
        ResultKt.to ("generali.formatoOraImpostato", "Formato dell'ora impostato su"),
        ResultKt.to ("generali.formatoFlusso", "Formato del flusso"),
        ResultKt.to ("generali.scegliFormatoFlusso", "Scegli un formato del flusso"),
        ResultKt.to ("generali.formatoFlussoNonSalvato", "Non sono riuscito a cambiare il formato del flusso"),
        ResultKt.to ("generali.formatoFlussoImpostato", "Formato del flusso impostato su"),
        ResultKt.to ("generali.proporzioni", "Proporzioni"),
        ResultKt.to ("generali.versione", "Versione"),
        ResultKt.to ("generali.pagina", "Pagina"),
        ResultKt.to ("generali.guscio", "Guscio"),
        ResultKt.to ("generali.proporzioniAdatta", "Adatta"),
        ResultKt.to ("generali.proporzioniRiempi", "Riempi"),
        ResultKt.to ("generali.proporzioniZoom", "Zoom"),
        ResultKt.to ("generali.proporzioni43", "4:3"),
        ResultKt.to ("generali.proporzioni219", "21:9"),
        ResultKt.to ("generali.proporzioniAllunga", "Allunga"),
        ResultKt.to ("generali.proporzioni169", "16:9"),

        ResultKt.to ("generali.riproduzioneAutomatica", "Riproduzione automatica in film e serie"),
        ResultKt.to ("generali.limiteContinua", "Quanti titoli tenere in Continua a guardare"),
        ResultKt.to ("generali.senzaLimite", "Senza limite"),
        ResultKt.to ("generali.titoli30", "30 titoli"),
        ResultKt.to ("generali.titoli60", "60 titoli"),
        ResultKt.to ("generali.titoli100", "100 titoli"),
        ResultKt.to ("generali.svuotaMemoria", "Svuota la memoria dell'app"),
        ResultKt.to ("generali.confermaSvuotaMemoria", "Vuoi svuotare memoria e dati dell'app?"),
        ResultKt.to ("generali.memoriaSvuotata", "Memoria dell'app svuotata"),
        ResultKt.to ("generali.memoriaNonSvuotata", "Non sono riuscito a svuotare memoria e dati"),

        ResultKt.to ("generali.forzaAggiornamento", "Forza aggiornamento lista"),
        ResultKt.to ("generali.forzaAggiornamentoRiga", "Riscarica canali, film e serie dalla tua lista. Preferiti, continua a guardare e cronologia restano"),
        ResultKt.to ("generali.listaRiscaricata", "Fatto: canali, film e serie si riscaricano dalla tua lista"),
        ResultKt.to ("generali.listaNonRiscaricata", "Non sono riuscito a riscaricare la lista"),

        ResultKt.to ("generali.classificaTmdb", "Classifica tramite TMDB"),
        ResultKt.to ("generali.classificaTmdbRiga", "Film e serie per genere, voto e anno con i dati di TMDB; una locandina per titolo, le versioni nella scheda"),

        ResultKt.to ("generali.confermaSvuotaTutto", "Vuoi cancellare preferiti, continua a guardare e cronologia su tutti i tuoi dispositivi? Non si può annullare"),
        ResultKt.to ("generali.datiNonCancellati", "Non sono riuscito a cancellare i dati: controlla la connessione e riprova"),

        ResultKt.to ("generali.cancellaCronologia", "Cancella cronologia"),
        ResultKt.to ("generali.cancellaCronologiaRiga", "Cronologia dei canali e Continua a guardare di questo profilo, su tutti i dispositivi"),
        ResultKt.to ("generali.confermaCancellaCronologia", "Cancellare la cronologia dei canali e 'Continua a guardare' del profilo {nome} su tutti i dispositivi?"),
        ResultKt.to ("generali.cronologiaCancellata", "Cronologia cancellata"),
        ResultKt.to ("generali.cancellaPreferiti", "Cancella preferiti"),
        ResultKt.to ("generali.cancellaPreferitiRiga", "Preferiti di TV in diretta, Film e Serie di questo profilo, su tutti i dispositivi"),
        ResultKt.to ("generali.confermaCancellaPreferiti", "Cancellare i preferiti del profilo {nome} su tutti i dispositivi?"),
        ResultKt.to ("generali.preferitiCancellati", "Preferiti cancellati"),

        ResultKt.to ("generali.svuotaMemoriaRiga", "Tutto da capo: i dati di tutti i profili, la memoria e le impostazioni di questo dispositivo. Restano liste, profili, PIN e le categorie scelte per ogni profilo"),

        ResultKt.to ("generali.cancellazioneInCoda", "Fatto qui; sul server appena torna la connessione"),
        ResultKt.to ("generali.cancellazioneNonRiuscita", "Non riuscito: riprova"),

        ResultKt.to ("generali.salvate", "Impostazioni salvate"),
        ResultKt.to ("generali.nonSalvate", "Non sono riuscito a salvare le impostazioni"),

        // ---- cronologia ----
        ResultKt.to ("cronologia.canaliSvuotata", "Cronologia dei canali svuotata"),
        ResultKt.to ("cronologia.canaleRimosso", "Canale rimosso dalla cronologia"),
        ResultKt.to ("cronologia.rimuoviCanale", "Rimuovi dalla cronologia"),
        ResultKt.to ("cronologia.continuaSvuotato", "Continua a guardare svuotato"),
        ResultKt.to ("cronologia.rimossoDaContinua", "Rimosso da Continua a guardare"),
        ResultKt.to ("cronologia.rimuoviDaContinua", "Rimuovi da Continua a guardare"),
        ResultKt.to ("cronologia.nessunFilmContinua", "Nessun film in Continua a guardare"),
        ResultKt.to ("cronologia.nessunaSerieContinua", "Nessuna serie in Continua a guardare"),
        ResultKt.to ("cronologia.continuaAGuardare", "Continua a guardare"),
        ResultKt.to ("cronologia.svuotaContinua", "Svuota Continua a guardare"),
        ResultKt.to ("cronologia.svuotaCronologiaCanali", "Svuota la cronologia dei canali"),
        ResultKt.to ("cronologia.rimozioneNonRiuscita", "Non sono riuscito a rimuovere da Continua a guardare"),
        ResultKt.to ("cronologia.canali", "Cronologia dei canali"),

        // ---- preferiti ----
        ResultKt.to ("preferiti.aggiungi", "Aggiungi ai preferiti"),
        ResultKt.to ("preferiti.togli", "Togli dai preferiti"),
        ResultKt.to ("preferiti.aggiunto", "Aggiunto ai preferiti"),
        ResultKt.to ("preferiti.tolto", "Tolto dai preferiti"),
        ResultKt.to ("preferiti.nessunFilm", "Nessun film fra i preferiti"),
        ResultKt.to ("preferiti.nessunaSerie", "Nessuna serie fra i preferiti"),
        ResultKt.to ("preferiti.aggiuntiDiRecente", "Aggiunti di recente"),
        ResultKt.to ("preferiti.nonAggiornati", "Non sono riuscito ad aggiornare i preferiti"),
        ResultKt.to ("preferiti.piuVotati", "I più votati"),
        ResultKt.to ("preferiti.titolo", "Preferiti"),
        ResultKt.to ("preferiti.canaleAggiunto", "Canale aggiunto ai preferiti"),
        ResultKt.to ("preferiti.canaleTolto", "Canale tolto dai preferiti"),

        // ---- scheda ----
        ResultKt.to ("scheda.guardaTrailer", "Trailer"),
        ResultKt.to ("scheda.trailerNonDisponibile", "Trailer non disponibile"),
        ResultKt.to ("scheda.ricominciaDaCapo", "Ricomincia"),
        ResultKt.to ("scheda.regia", "Regia:"),
        ResultKt.to ("scheda.genere", "Genere:"),
        ResultKt.to ("scheda.durata", "Durata:"),
        ResultKt.to ("scheda.uscita", "Uscita:"),
        ResultKt.to ("scheda.nessunCast", "Nessuna informazione sugli interpreti"),
        ResultKt.to ("scheda.serieNonTrovata", "Serie non trovata"),
        ResultKt.to ("scheda.nessunDatoSerie", "Nessun dato per la serie scelta"),
        ResultKt.to ("scheda.filmNonCaricati", "Non sono riuscito a caricare i film. Riprova."),
        ResultKt.to ("scheda.serieNonCaricate", "Non sono riuscito a caricare le serie. Riprova."),
        ResultKt.to ("scheda.nessunaDescrizione", "Nessuna descrizione"),
        ResultKt.to ("scheda.riprendi", "Riprendi"),
        ResultKt.to ("scheda.riproduciOra", "Play"),
        ResultKt.to ("scheda.titoloNonDisponibile", "Titolo non disponibile"),
        ResultKt.to ("scheda.serieSconosciuta", "Serie sconosciuta"),
        ResultKt.to ("scheda.cercaFilm", "Cerca fra i film"),
        ResultKt.to ("scheda.cercaSerie", "Cerca fra le serie"),
        ResultKt.to ("scheda.trama", "Trama:"),
        ResultKt.to ("scheda.stagione", "Stagione"),
        ResultKt.to ("scheda.stagioneDiTotale", "Stagione {s} · {n} stagioni"),
        ResultKt.to ("scheda.scegliStagione", "Premi qui per scegliere la stagione"),
        ResultKt.to ("scheda.episodio", "Episodio"),
        ResultKt.to ("scheda.episodi", "episodi"),
        ResultKt.to ("scheda.leggiTutto", "Leggi tutto"),
        ResultKt.to ("scheda.caricoTrailer", "Carico il trailer…"),
        ResultKt.to ("scheda.playEpisodio", "Play S{s}:E{e}"),
        ResultKt.to ("scheda.riprendiEpisodio", "Riprendi S{s}:E{e}"),
        ResultKt.to ("scheda.episodiDellaStagione", "Episodi ({n}) · Stagione {s}"),
        ResultKt.to ("scheda.durataMinuti", "{n} min"),
        ResultKt.to ("scheda.cast", "Cast"),

        ResultKt.to ("scheda.contenutoNonSupportato", "Contenuto non supportato da questo televisore"),
        ResultKt.to ("scheda.titolo4KNonSupportato", "Questo titolo è 4K e questo televisore non lo supporta"),
        ResultKt.to ("scheda.titoloHevcNonSupportato", "Questo titolo è codificato in HEVC e questo televisore non lo supporta"),
        ResultKt.to ("scheda.riproduciComunque", "Riproduci comunque"),
        ResultKt.to ("scheda.etichetta4K", "4K"),
        ResultKt.to ("scheda.prossimoEpisodioTra", "Prossimo episodio tra {n} s"),

        ResultKt.to ("scheda.versione", "Versione"),
        ResultKt.to ("scheda.scegliVersione", "Scegli la versione"),

        // ---- caricamento / accesso ----
        ResultKt.to ("caricamento.connessione", "Connessione in corso…"),
        ResultKt.to ("caricamento.pronto", "Pronto"),
        ResultKt.to ("caricamento.rispostaNonValida", "Risposta non valida dal server"),
        ResultKt.to ("caricamento.accountNonAttivo", "Account non attivo"),
        ResultKt.to ("caricamento.credenzialiNonValide", "Credenziali non valide"),
        ResultKt.to ("caricamento.nonAbilitato", "Questo account non è abilitato per l'app"),
        ResultKt.to ("caricamento.nonRaggiungibili", "Server non raggiungibili"),
        ResultKt.to ("caricamento.nessunServer", "Nessun server configurato: riprova fra qualche minuto"),
        ResultKt.to ("caricamento.accessoNonRiuscito", "Accesso non riuscito"),
        ResultKt.to ("caricamento.limiteDispositivi", "Questa lista è già su {n} dispositivi: rimuovila da uno per aggiungerla qui."),
        ResultKt.to ("caricamento.dispositivoNonRiconosciuto", "Questo dispositivo non è ancora riconosciuto: ricarica la pagina e riprova."),

        // ---- dispositivo bloccato ----
        ResultKt.to ("bloccato.titolo", "Dispositivo bloccato"),
        ResultKt.to ("bloccato.testo", "Questo televisore è stato bloccato da chi fornisce il servizio. Per riattivarlo, contattalo indicando il codice qui sotto."),
        ResultKt.to ("bloccato.identita", "Codice del televisore:"),

        // ---- lingue ----
        ResultKt.to ("lingue.it", "Italiano"),
        ResultKt.to ("lingue.en", "Inglese"),
        ResultKt.to ("lingue.fr", "Francese"),
        ResultKt.to ("lingue.de", "Tedesco"),
        ResultKt.to ("lingue.es", "Spagnolo"),
        ResultKt.to ("lingue.pt", "Portoghese"),
        ResultKt.to ("lingue.ja", "Giapponese"),
        ResultKt.to ("lingue.ru", "Russo"),
        ResultKt.to ("lingue.ar", "Arabo"),
        ResultKt.to ("lingue.zh", "Cinese"),
        ResultKt.to ("lingue.tr", "Turco"),
        ResultKt.to ("lingue.pl", "Polacco"),
        ResultKt.to ("lingue.nl", "Olandese"),
        ResultKt.to ("lingue.und", "Lingua sconosciuta"),

        // ---- scritte del player in riproduzione ----
        ResultKt.to ("osd.privacyOn", "Privacy ON"),
        ResultKt.to ("osd.audio", "Audio"),
        ResultKt.to ("osd.stop", "Stop"),
        ResultKt.to ("osd.chMeno", "CH-"),
        ResultKt.to ("osd.chPiu", "CH+"),
        ResultKt.to ("osd.canalePrecedente", "Canale precedente"),
        ResultKt.to ("osd.canaleSuccessivo", "Canale successivo"),
        ResultKt.to ("osd.epMeno", "Ep-"),
        ResultKt.to ("osd.epPiu", "Ep+"),
        ResultKt.to ("osd.episodioPrecedente", "Episodio precedente"),
        ResultKt.to ("osd.episodioSuccessivo", "Episodio successivo"),

        // ---- rete ----
        ResultKt.to ("rete.assente", "Connessione assente, riprovo…"),

        // ---- TV in diretta ----
        ResultKt.to ("live.suggerimentoPreferiti", "Tieni premuto OK sul canale per aggiungerlo ai preferiti"),
        ResultKt.to ("live.videoNonCaricato", "Non sono riuscito a caricare il video"),
        ResultKt.to ("live.scegliUnCanale", "Scegli un canale da riprodurre"),
        ResultKt.to ("live.diretta", "DIRETTA"),
        ResultKt.to ("live.caricoGuida", "Carico la guida…"),
        ResultKt.to ("live.guidaAssente", "Guida non disponibile"),
        ResultKt.to ("live.guidaVuota", "Guida non disponibile"),
        ResultKt.to ("live.nessunCanaleTrovato", "Nessun canale"),
        ResultKt.to ("live.cercaCanali", "Cerca fra i canali"),
        ResultKt.to ("live.intestazionePagina", "Diretta"),
        ResultKt.to ("live.nessunCanaleInCategoria", "Nessun canale in questa categoria"),
        ResultKt.to ("live.canaliNonCaricati", "Non riesco a caricare i canali. Riprova"),
        ResultKt.to ("live.senzaTitolo", "Senza titolo"),
        ResultKt.to ("live.riconnessione", "Riconnessione in corso…"),
        ResultKt.to ("live.canaleNonDisponibile", "Canale non disponibile"),
        ResultKt.to ("live.canaleNonSupportato", "Canale non supportato da questo televisore"),

        // ---- archivio TV / catch-up ----
        ResultKt.to ("archivio.scegliUnCanale", "Scegli un canale per vedere le registrazioni"),
        ResultKt.to ("archivio.caricoRegistrazioni", "Carico le registrazioni…"),
        ResultKt.to ("archivio.nessunaRegistrazione", "Nessuna registrazione disponibile"),
        ResultKt.to ("archivio.nessunCanale", "Nessun canale con archivio"),
        ResultKt.to ("archivio.oggi", "Oggi"),
        ResultKt.to ("archivio.ieri", "Ieri"),
        ResultKt.to ("archivio.giorni", "{n} gg"),
        ResultKt.to ("archivio.durata", "{n} min"),
        ResultKt.to ("archivio.nonPiuDisponibile", "Registrazione non più disponibile"),
        ResultKt.to ("archivio.credenzialiNonValide", "Credenziali non valide"),

        // ---- aggiornamento ----
        ResultKt.to ("aggiornamento.disponibile", "Aggiornamento disponibile · {v}"),

        ResultKt.to ("aggiornamento.obbligatorio", "Aggiornamento necessario · {v}"),

        ResultKt.to ("aggiornamento.aggiorna", "Aggiorna"),
        ResultKt.to ("aggiornamento.dopo", "Dopo"),

        ResultKt.to ("aggiornamento.scarico", "Scarico l'aggiornamento… {p}%"),

        ResultKt.to ("aggiornamento.verifica", "Verifico il file…"),

        ResultKt.to ("aggiornamento.installa", "Installa"),

        ResultKt.to ("aggiornamento.fileDanneggiato", "Il file scaricato non è integro: riprova più tardi"),

        ResultKt.to ("aggiornamento.scaricoFallito", "Scaricamento non riuscito: riprova più tardi"),

        ResultKt.to ("aggiornamento.permesso", "Per installare l'aggiornamento serve il permesso \"Installa app sconosciute\" per questa app: si apre la schermata giusta, poi torna qui"),

        ResultKt.to ("aggiornamento.apriPermesso", "Apri le impostazioni"),

        ResultKt.to ("aggiornamento.aggiornaA", "Aggiorna a {v}"),

        // ---- verifica a mano ----
        ResultKt.to ("aggiornamento.verificaAggiornamenti", "Verifica aggiornamenti"),
        ResultKt.to ("aggiornamento.controllo", "Controllo…"),
        ResultKt.to ("aggiornamento.ultima", "Hai già l'ultima versione ({v})"),
        ResultKt.to ("aggiornamento.reteAssente", "Impossibile verificare: la rete non risponde"),

        // ---- visore web ----
        ResultKt.to ("web.canaleNonSupportato", "Canale non riproducibile in questo browser"),
        ResultKt.to ("web.contenutoNonSupportato", "Contenuto non riproducibile in questo browser"),
        ResultKt.to ("web.titolo4KNonSupportato", "Questo titolo è 4K e questo browser non lo supporta"),
        ResultKt.to ("web.titoloHevcNonSupportato", "Questo titolo è codificato in HEVC e questo browser non lo supporta"),
        ResultKt.to ("web.bloccatoTesto", "Questo browser è stato bloccato da chi fornisce il servizio. Per riattivarlo, contattalo indicando il codice qui sotto."),
        ResultKt.to ("web.bloccatoIdentita", "Codice del browser:"),

        // ---- schermo intero ----
        ResultKt.to ("schermoIntero.entra", "Schermo intero"),

        ResultKt.to ("schermoIntero.esci", "Esci da schermo intero"),

        ResultKt.to ("schermoIntero.avvisoHome", "Per lo schermo intero aggiungi {app} alla schermata Home"),

        ResultKt.to ("schermoIntero.gestoHome", "Condividi → Aggiungi alla schermata Home"),

        // ---- riproduzione web ----
        ResultKt.to ("riproduzione.formatoWeb", "Formato non riproducibile nel browser"),

        ResultKt.to ("riproduzione.formatoBrowser", "Formato non riproducibile su questo browser"),

        ResultKt.to ("riproduzione.audioSafari", "Audio non supportato su questo browser (su Safari si sente)"),

        ResultKt.to ("riproduzione.audioBrowser", "Audio non supportato su questo browser"),

        ResultKt.to ("riproduzione.nessunNodoWeb", "La riproduzione nel browser non è disponibile in questo momento: riprova fra poco."),

        ResultKt.to ("riproduzione.listaRifiutaBrowser", "Questa lista non accetta la riproduzione dal browser: usala dall'app TV o Android"),

        // ---- profili ----
        ResultKt.to ("profili.chiStaGuardando", "Chi sta guardando?"),
        ResultKt.to ("profili.cambiaProfilo", "Cambia profilo"),
        ResultKt.to ("profili.lista", "LISTA"),
        ResultKt.to ("profili.nuovo", "Nuovo"),
        ResultKt.to ("profili.gestisci", "Gestisci profili"),
        ResultKt.to ("profili.pinDi", "Inserisci il PIN di {nome}"),
        ResultKt.to ("profili.pinErrato", "PIN errato: riprova"),
        ResultKt.to ("profili.pinAttendi", "Troppi tentativi: riprova fra {s} secondi"),
        ResultKt.to ("profili.pinDimenticato", "PIN dimenticato? Puo' toglierlo un altro profilo adulto con PIN da Gestisci profili, oppure chiedi al tuo rivenditore"),
        ResultKt.to ("profili.sparito", "Il profilo in uso e' stato eliminato da un altro dispositivo"),
        ResultKt.to ("profili.tipoAdultoXxx", "adulto con XXX"),
        ResultKt.to ("profili.tipoAdulto", "adulto"),
        ResultKt.to ("profili.tipoBambino", "bambino"),
        ResultKt.to ("profili.pinAdulto", "Inserisci il PIN di un profilo adulto"),
        ResultKt.to ("profili.nuovoProfiloRiga", "+ Nuovo profilo"),
        ResultKt.to ("profili.massimoProfili", "Massimo 5 profili per lista"),
        ResultKt.to ("profili.togliLista", "Esci dall'account (liste e profili restano sul server)"),
        ResultKt.to ("profili.modificaProfilo", "Modifica profilo"),
        ResultKt.to ("profili.nome", "Nome"),
        ResultKt.to ("profili.avatar", "Avatar"),
        ResultKt.to ("profili.avatarPer", "Avatar per {nome}"),
        ResultKt.to ("profili.tipo", "Tipo"),
        ResultKt.to ("profili.pinIngresso", "PIN d'ingresso"),
        ResultKt.to ("profili.categorieBambino", "Categorie che puo' vedere"),
        ResultKt.to ("profili.categorieDaListaInUso", "Le categorie si scelgono da un profilo di questa lista: entra prima in un suo profilo"),
        ResultKt.to ("profili.salva", "Salva"),
        ResultKt.to ("profili.eliminaProfilo", "Elimina profilo"),
        ResultKt.to ("profili.profiloSalvato", "Profilo salvato"),
        ResultKt.to ("profili.profiloEliminato", "Profilo eliminato"),
        ResultKt.to ("profili.confermaElimina", "Eliminare il profilo {nome}? Preferiti, 'Continua a guardare' e cronologia del profilo andranno persi su tutti i dispositivi"),
        ResultKt.to ("profili.confermaTogliPin", "Togliere il PIN d'ingresso?"),
        ResultKt.to ("profili.nuovoPin", "Scegli il PIN d'ingresso (4 cifre)"),
        ResultKt.to ("profili.confermaPin", "Ripeti il PIN"),
        ResultKt.to ("profili.serveUnPinAdulto", "Con un profilo bambino tutti i profili adulti devono avere il PIN d'ingresso. Imposti adesso quello di {nome}?"),
        ResultKt.to ("profili.sistemaPin", "Questa lista ha un profilo bambino: tutti i profili adulti devono avere il PIN d'ingresso. Imposti adesso quello di {nome}?"),
        ResultKt.to ("profili.pinObbligatorio", "Con un profilo bambino nella lista il PIN d'ingresso di un adulto non si toglie"),
        ResultKt.to ("profili.pinDelNuovo", "Con un profilo bambino nella lista anche questo profilo adulto deve avere il PIN d'ingresso"),
        ResultKt.to ("profili.nomeNonValido", "Il nome va da 1 a 24 caratteri"),
        ResultKt.to ("profili.nessunaCategoria", "Nessuna categoria"),
        ResultKt.to ("profili.categorie", "Categorie"),
        ResultKt.to ("profili.categoriePer", "Categorie di {nome}"),
        ResultKt.to ("profili.categorieDi", "{n} di {t}"),
        ResultKt.to ("profili.categorieAdultoRiga", "Spegni, riaccendi e metti in ordine le categorie di TV in diretta, Film e Serie"),
        ResultKt.to ("profili.categorieBambinoRiga", "Quali categorie puo' vedere, e in che ordine"),
        ResultKt.to ("profili.categoriaSpenta", "spenta"),
        ResultKt.to ("profili.categoriaSu", "Sposta su"),
        ResultKt.to ("profili.categoriaGiu", "Sposta giu'"),
        ResultKt.to ("profili.categorieComeSiUsa", "Seleziona una categoria per spegnerla o riaccenderla; con le frecce la sposti"),

        ResultKt.to ("profili.categorieComeSiUsaBambino", "Seleziona una categoria per spegnerla o riaccenderla; con le frecce la sposti"),
        ResultKt.to ("profili.noCronologia", "Non salvare la cronologia"),
        ResultKt.to ("profili.noCronologiaRiga", "Per questo profilo niente Continua a guardare e niente cronologia"),

        // ---- stato della lista ----
        ResultKt.to ("lineaXui.scaduta", "Questa lista è scaduta: contatta chi fornisce il servizio"),
        ResultKt.to ("lineaXui.bloccata", "Questa lista è bloccata: contatta chi fornisce il servizio"),
        ResultKt.to ("lineaXui.disabilitata", "Questa lista è disabilitata: contatta chi fornisce il servizio"),
        ResultKt.to ("lineaXui.credenziali", "Nome utente o password non validi per questa lista: contatta chi fornisce il servizio"),

        // ---- home: vetrine e popolarità ----
        ResultKt.to ("vetrine.top10", "Top 10 di oggi"),
        ResultKt.to ("vetrine.aggiornata", "Aggiornata alle {ora}"),
        ResultKt.to ("vetrine.tmdb", "Questo prodotto usa l'API di TMDB ma non è approvato né certificato da TMDB."),
        ResultKt.to ("vetrine.justwatch", "Dati di popolarità: JustWatch"),
        ResultKt.to ("vetrine.aggiunti", "Aggiunti di recente"),
        ResultKt.to ("vetrine.nuoveStagioni", "Nuove stagioni"),
        // Le etichette delle vetrine
        ResultKt.to ("vetrine.etichettaNuovoEpisodio", "Nuovo episodio"),
        ResultKt.to ("vetrine.etichettaGuardaSubito", "Guarda subito"),
        ResultKt.to ("vetrine.etichettaNuovaStagione", "Nuova stagione"),
        ResultKt.to ("vetrine.etichettaRecente", "Aggiunto di recente"),
        ResultKt.to ("vetrine.etichettaOraIn", "Ora in {q}"),

        // ---- privacy ----
        ResultKt.to ("privacy.on", "ON"),
        ResultKt.to ("privacy.off", "OFF"),
        ResultKt.to ("privacy.nessunNodo", "Privacy: nessun nodo disponibile, per ora si va diretti"),
        ResultKt.to ("privacy.toltaDallaLista", "Privacy non più disponibile su questa lista: si va diretti"),
        ResultKt.to ("privacy.automatica", "Connessione diretta bloccata dalla tua rete: attivata la Privacy")
    );
}
