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

    /**
     * The field is typed as Object, so a caller has to cast it to a Map before looking anything
     * up. Keys are matched as exact, case-sensitive strings, and a key that is not in the map
     * gives null from Map.get rather than an error.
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
        TuplesKt.to ("collega.scadutoOUsato", "Codice scaduto o già usato. Sulla TV c'è già un QR nuovo: inquadralo."),
        TuplesKt.to ("collega.troppiErrori", "Troppi tentativi: riprova fra 15 minuti"),
        TuplesKt.to ("collega.troppiErroriFra", "Troppi tentativi: riprova fra {t}"),
        // Le durate, per comporre {t}
        TuplesKt.to ("collega.durataMinuto", "1 minuto"),
        TuplesKt.to ("collega.durataMinuti", "{n} minuti"),
        TuplesKt.to ("collega.durataOra", "1 ora"),
        TuplesKt.to ("collega.durataOre", "{n} ore"),
        TuplesKt.to ("collega.browserNonRiconosciuto", "Questo browser non è riconosciuto dal server: ricarica la pagina"),
        TuplesKt.to ("collega.bloccato", "Questo browser è bloccato da chi fornisce il servizio"),
        TuplesKt.to ("collega.soloHttps", "La conferma passa solo in https: apri servizio.example con il lucchetto"),
        TuplesKt.to ("collega.accediPerCollegare", "Accedi con la tua lista per collegarla a questa TV"),
        TuplesKt.to ("collega.restaCollegato", "Questo telefono resterà collegato come browser: conta fra i dispositivi della lista e il posto si libera da solo dopo 7 giorni senza uso."),
        TuplesKt.to ("collega.domanda", "Collegare questa TV alla lista {lista}?"),
        TuplesKt.to ("collega.collegaA", "Collega la TV a {utente}"),
        TuplesKt.to ("collega.sceltaLista", "La lista da collegare"),
        TuplesKt.to ("collega.posto", "{usati} dispositivi su {limite}"),
        TuplesKt.to ("collega.giaSullaTv", "La lista è già su questa TV: si aggiorna solo la password"),
        TuplesKt.to ("collega.postoPieno", "Questa lista è già su {limite} dispositivi: togline uno prima di collegare la TV"),
        TuplesKt.to ("collega.listaNonPresente", "Questa lista non è su questo telefono"),
        TuplesKt.to ("collega.collega", "Collega"),
        TuplesKt.to ("collega.valido", "Il codice vale ancora {t}"),
        TuplesKt.to ("collega.invio", "Collegamento in corso…"),
        TuplesKt.to ("collega.fatto", "TV collegata"),
        TuplesKt.to ("collega.fattoSpiega", "La TV sta entrando con la lista {lista}. Se non entra entro qualche minuto, rifai il QR dalla TV."),
        TuplesKt.to ("collega.vaiWeb", "Vai alla web"),
        TuplesKt.to ("collega.esciTelefono", "Esci da questo telefono"),
        TuplesKt.to ("collega.uscito", "Posto liberato: questo telefono non è più collegato alla lista"),
        TuplesKt.to ("collega.lancioInCorso", "Questa TV sta già ricevendo una lista dal rivenditore: riprova fra qualche minuto"),
        TuplesKt.to ("collega.tvBloccata", "Questa TV è bloccata da chi fornisce il servizio"),
        TuplesKt.to ("collega.stessoDispositivo", "Il codice è di questo stesso dispositivo: inquadralo con un altro"),
        TuplesKt.to ("collega.reteAssente", "Connessione assente: riprova"),
        TuplesKt.to ("collega.erroreServer", "Il server non risponde: riprova fra poco"),
        TuplesKt.to ("collega.riprova", "Riprova"),

        // ---- errori di riprova automatica ----
        TuplesKt.to ("riprova.non_abilitato", "Questo account non è abilitato per l'app, riprovo…"),
        TuplesKt.to ("riprova.credenziali", "Credenziali non valide, riprovo…"),
        TuplesKt.to ("riprova.non_raggiungibili", "Server non raggiungibili, riprovo…"),
        TuplesKt.to ("riprova.account_non_attivo", "Account non attivo, riprovo…"),
        TuplesKt.to ("riprova.altro", "Accesso non riuscito, riprovo…"),

        // ---- controllo parentale ----
        TuplesKt.to ("parentale.titolo", "Controllo parentale"),
        TuplesKt.to ("parentale.impostaPin", "Imposta il PIN parentale"),
        TuplesKt.to ("parentale.salvaPin", "Salva il PIN"),
        TuplesKt.to ("parentale.inserisciPinParentale", "Inserisci il PIN parentale"),
        TuplesKt.to ("parentale.inserisciPin", "Inserisci il PIN"),
        TuplesKt.to ("parentale.confermaPin", "Conferma il PIN"),
        TuplesKt.to ("parentale.categoriaBloccata", "Categoria bloccata. Inserisci il PIN per sbloccarla."),
        TuplesKt.to ("parentale.compilaEntrambi", "Compila entrambi i campi"),
        TuplesKt.to ("parentale.nonCoincidono", "I due PIN non coincidono"),
        TuplesKt.to ("parentale.pinSalvato", "PIN parentale salvato"),
        TuplesKt.to ("parentale.pinRimosso", "PIN parentale rimosso"),

        // ---- generali ----
        TuplesKt.to ("generali.audioNonSupportato", "Audio non supportato: parte solo il video"),
        TuplesKt.to ("generali.videoNonSupportato", "Formato video non supportato da questo dispositivo"),
        TuplesKt.to ("generali.apriPlayerEsterno", "Apri con player esterno"),
        TuplesKt.to ("generali.formatoOra", "Formato dell'ora"),
        TuplesKt.to ("generali.ore12", "12 ore"),
        TuplesKt.to ("generali.ore24", "24 ore"),
        TuplesKt.to ("generali.scegliFormatoOra", "Scegli un formato dell'ora"),
        TuplesKt.to ("generali.formatoOraNonSalvato", "Non sono riuscito a cambiare il formato dell'ora"),
        TuplesKt.to ("generali.formatoOraImpostato", "Formato dell'ora impostato su"),
        TuplesKt.to ("generali.formatoFlusso", "Formato del flusso"),
        TuplesKt.to ("generali.scegliFormatoFlusso", "Scegli un formato del flusso"),
        TuplesKt.to ("generali.formatoFlussoNonSalvato", "Non sono riuscito a cambiare il formato del flusso"),
        TuplesKt.to ("generali.formatoFlussoImpostato", "Formato del flusso impostato su"),
        TuplesKt.to ("generali.proporzioni", "Proporzioni"),
        TuplesKt.to ("generali.versione", "Versione"),
        TuplesKt.to ("generali.pagina", "Pagina"),
        TuplesKt.to ("generali.guscio", "Guscio"),
        TuplesKt.to ("generali.proporzioniAdatta", "Adatta"),
        TuplesKt.to ("generali.proporzioniRiempi", "Riempi"),
        TuplesKt.to ("generali.proporzioniZoom", "Zoom"),
        TuplesKt.to ("generali.proporzioni43", "4:3"),
        TuplesKt.to ("generali.proporzioni219", "21:9"),
        TuplesKt.to ("generali.proporzioniAllunga", "Allunga"),
        TuplesKt.to ("generali.proporzioni169", "16:9"),

        TuplesKt.to ("generali.riproduzioneAutomatica", "Riproduzione automatica in film e serie"),
        TuplesKt.to ("generali.limiteContinua", "Quanti titoli tenere in Continua a guardare"),
        TuplesKt.to ("generali.senzaLimite", "Senza limite"),
        TuplesKt.to ("generali.titoli30", "30 titoli"),
        TuplesKt.to ("generali.titoli60", "60 titoli"),
        TuplesKt.to ("generali.titoli100", "100 titoli"),
        TuplesKt.to ("generali.svuotaMemoria", "Svuota la memoria dell'app"),
        TuplesKt.to ("generali.confermaSvuotaMemoria", "Vuoi svuotare memoria e dati dell'app?"),
        TuplesKt.to ("generali.memoriaSvuotata", "Memoria dell'app svuotata"),
        TuplesKt.to ("generali.memoriaNonSvuotata", "Non sono riuscito a svuotare memoria e dati"),

        TuplesKt.to ("generali.forzaAggiornamento", "Forza aggiornamento lista"),
        TuplesKt.to ("generali.forzaAggiornamentoRiga", "Riscarica canali, film e serie dalla tua lista. Preferiti, continua a guardare e cronologia restano"),
        TuplesKt.to ("generali.listaRiscaricata", "Fatto: canali, film e serie si riscaricano dalla tua lista"),
        TuplesKt.to ("generali.listaNonRiscaricata", "Non sono riuscito a riscaricare la lista"),

        TuplesKt.to ("generali.classificaTmdb", "Classifica tramite TMDB"),
        TuplesKt.to ("generali.classificaTmdbRiga", "Film e serie per genere, voto e anno con i dati di TMDB; una locandina per titolo, le versioni nella scheda"),

        TuplesKt.to ("generali.confermaSvuotaTutto", "Vuoi cancellare preferiti, continua a guardare e cronologia su tutti i tuoi dispositivi? Non si può annullare"),
        TuplesKt.to ("generali.datiNonCancellati", "Non sono riuscito a cancellare i dati: controlla la connessione e riprova"),

        TuplesKt.to ("generali.cancellaCronologia", "Cancella cronologia"),
        TuplesKt.to ("generali.cancellaCronologiaRiga", "Cronologia dei canali e Continua a guardare di questo profilo, su tutti i dispositivi"),
        TuplesKt.to ("generali.confermaCancellaCronologia", "Cancellare la cronologia dei canali e 'Continua a guardare' del profilo {nome} su tutti i dispositivi?"),
        TuplesKt.to ("generali.cronologiaCancellata", "Cronologia cancellata"),
        TuplesKt.to ("generali.cancellaPreferiti", "Cancella preferiti"),
        TuplesKt.to ("generali.cancellaPreferitiRiga", "Preferiti di TV in diretta, Film e Serie di questo profilo, su tutti i dispositivi"),
        TuplesKt.to ("generali.confermaCancellaPreferiti", "Cancellare i preferiti del profilo {nome} su tutti i dispositivi?"),
        TuplesKt.to ("generali.preferitiCancellati", "Preferiti cancellati"),

        TuplesKt.to ("generali.svuotaMemoriaRiga", "Tutto da capo: i dati di tutti i profili, la memoria e le impostazioni di questo dispositivo. Restano liste, profili, PIN e le categorie scelte per ogni profilo"),

        TuplesKt.to ("generali.cancellazioneInCoda", "Fatto qui; sul server appena torna la connessione"),
        TuplesKt.to ("generali.cancellazioneNonRiuscita", "Non riuscito: riprova"),

        TuplesKt.to ("generali.salvate", "Impostazioni salvate"),
        TuplesKt.to ("generali.nonSalvate", "Non sono riuscito a salvare le impostazioni"),

        // ---- cronologia ----
        TuplesKt.to ("cronologia.canaliSvuotata", "Cronologia dei canali svuotata"),
        TuplesKt.to ("cronologia.canaleRimosso", "Canale rimosso dalla cronologia"),
        TuplesKt.to ("cronologia.rimuoviCanale", "Rimuovi dalla cronologia"),
        TuplesKt.to ("cronologia.continuaSvuotato", "Continua a guardare svuotato"),
        TuplesKt.to ("cronologia.rimossoDaContinua", "Rimosso da Continua a guardare"),
        TuplesKt.to ("cronologia.rimuoviDaContinua", "Rimuovi da Continua a guardare"),
        TuplesKt.to ("cronologia.nessunFilmContinua", "Nessun film in Continua a guardare"),
        TuplesKt.to ("cronologia.nessunaSerieContinua", "Nessuna serie in Continua a guardare"),
        TuplesKt.to ("cronologia.continuaAGuardare", "Continua a guardare"),
        TuplesKt.to ("cronologia.svuotaContinua", "Svuota Continua a guardare"),
        TuplesKt.to ("cronologia.svuotaCronologiaCanali", "Svuota la cronologia dei canali"),
        TuplesKt.to ("cronologia.rimozioneNonRiuscita", "Non sono riuscito a rimuovere da Continua a guardare"),
        TuplesKt.to ("cronologia.canali", "Cronologia dei canali"),

        // ---- preferiti ----
        TuplesKt.to ("preferiti.aggiungi", "Aggiungi ai preferiti"),
        TuplesKt.to ("preferiti.togli", "Togli dai preferiti"),
        TuplesKt.to ("preferiti.aggiunto", "Aggiunto ai preferiti"),
        TuplesKt.to ("preferiti.tolto", "Tolto dai preferiti"),
        TuplesKt.to ("preferiti.nessunFilm", "Nessun film fra i preferiti"),
        TuplesKt.to ("preferiti.nessunaSerie", "Nessuna serie fra i preferiti"),
        TuplesKt.to ("preferiti.aggiuntiDiRecente", "Aggiunti di recente"),
        TuplesKt.to ("preferiti.nonAggiornati", "Non sono riuscito ad aggiornare i preferiti"),
        TuplesKt.to ("preferiti.piuVotati", "I più votati"),
        TuplesKt.to ("preferiti.titolo", "Preferiti"),
        TuplesKt.to ("preferiti.canaleAggiunto", "Canale aggiunto ai preferiti"),
        TuplesKt.to ("preferiti.canaleTolto", "Canale tolto dai preferiti"),

        // ---- scheda ----
        TuplesKt.to ("scheda.guardaTrailer", "Trailer"),
        TuplesKt.to ("scheda.trailerNonDisponibile", "Trailer non disponibile"),
        TuplesKt.to ("scheda.ricominciaDaCapo", "Ricomincia"),
        TuplesKt.to ("scheda.regia", "Regia:"),
        TuplesKt.to ("scheda.genere", "Genere:"),
        TuplesKt.to ("scheda.durata", "Durata:"),
        TuplesKt.to ("scheda.uscita", "Uscita:"),
        TuplesKt.to ("scheda.nessunCast", "Nessuna informazione sugli interpreti"),
        TuplesKt.to ("scheda.serieNonTrovata", "Serie non trovata"),
        TuplesKt.to ("scheda.nessunDatoSerie", "Nessun dato per la serie scelta"),
        TuplesKt.to ("scheda.filmNonCaricati", "Non sono riuscito a caricare i film. Riprova."),
        TuplesKt.to ("scheda.serieNonCaricate", "Non sono riuscito a caricare le serie. Riprova."),
        TuplesKt.to ("scheda.nessunaDescrizione", "Nessuna descrizione"),
        TuplesKt.to ("scheda.riprendi", "Riprendi"),
        TuplesKt.to ("scheda.riproduciOra", "Play"),
        TuplesKt.to ("scheda.titoloNonDisponibile", "Titolo non disponibile"),
        TuplesKt.to ("scheda.serieSconosciuta", "Serie sconosciuta"),
        TuplesKt.to ("scheda.cercaFilm", "Cerca fra i film"),
        TuplesKt.to ("scheda.cercaSerie", "Cerca fra le serie"),
        TuplesKt.to ("scheda.trama", "Trama:"),
        TuplesKt.to ("scheda.stagione", "Stagione"),
        TuplesKt.to ("scheda.stagioneDiTotale", "Stagione {s} · {n} stagioni"),
        TuplesKt.to ("scheda.scegliStagione", "Premi qui per scegliere la stagione"),
        TuplesKt.to ("scheda.episodio", "Episodio"),
        TuplesKt.to ("scheda.episodi", "episodi"),
        TuplesKt.to ("scheda.leggiTutto", "Leggi tutto"),
        TuplesKt.to ("scheda.caricoTrailer", "Carico il trailer…"),
        TuplesKt.to ("scheda.playEpisodio", "Play S{s}:E{e}"),
        TuplesKt.to ("scheda.riprendiEpisodio", "Riprendi S{s}:E{e}"),
        TuplesKt.to ("scheda.episodiDellaStagione", "Episodi ({n}) · Stagione {s}"),
        TuplesKt.to ("scheda.durataMinuti", "{n} min"),
        TuplesKt.to ("scheda.cast", "Cast"),

        TuplesKt.to ("scheda.contenutoNonSupportato", "Contenuto non supportato da questo televisore"),
        TuplesKt.to ("scheda.titolo4KNonSupportato", "Questo titolo è 4K e questo televisore non lo supporta"),
        TuplesKt.to ("scheda.titoloHevcNonSupportato", "Questo titolo è codificato in HEVC e questo televisore non lo supporta"),
        TuplesKt.to ("scheda.riproduciComunque", "Riproduci comunque"),
        TuplesKt.to ("scheda.etichetta4K", "4K"),
        TuplesKt.to ("scheda.prossimoEpisodioTra", "Prossimo episodio tra {n} s"),

        TuplesKt.to ("scheda.versione", "Versione"),
        TuplesKt.to ("scheda.scegliVersione", "Scegli la versione"),

        // ---- caricamento / accesso ----
        TuplesKt.to ("caricamento.connessione", "Connessione in corso…"),
        TuplesKt.to ("caricamento.pronto", "Pronto"),
        TuplesKt.to ("caricamento.rispostaNonValida", "Risposta non valida dal server"),
        TuplesKt.to ("caricamento.accountNonAttivo", "Account non attivo"),
        TuplesKt.to ("caricamento.credenzialiNonValide", "Credenziali non valide"),
        TuplesKt.to ("caricamento.nonAbilitato", "Questo account non è abilitato per l'app"),
        TuplesKt.to ("caricamento.nonRaggiungibili", "Server non raggiungibili"),
        TuplesKt.to ("caricamento.nessunServer", "Nessun server configurato: riprova fra qualche minuto"),
        TuplesKt.to ("caricamento.accessoNonRiuscito", "Accesso non riuscito"),
        TuplesKt.to ("caricamento.limiteDispositivi", "Questa lista è già su {n} dispositivi: rimuovila da uno per aggiungerla qui."),
        TuplesKt.to ("caricamento.dispositivoNonRiconosciuto", "Questo dispositivo non è ancora riconosciuto: ricarica la pagina e riprova."),

        // ---- dispositivo bloccato ----
        TuplesKt.to ("bloccato.titolo", "Dispositivo bloccato"),
        TuplesKt.to ("bloccato.testo", "Questo televisore è stato bloccato da chi fornisce il servizio. Per riattivarlo, contattalo indicando il codice qui sotto."),
        TuplesKt.to ("bloccato.identita", "Codice del televisore:"),

        // ---- lingue ----
        TuplesKt.to ("lingue.it", "Italiano"),
        TuplesKt.to ("lingue.en", "Inglese"),
        TuplesKt.to ("lingue.fr", "Francese"),
        TuplesKt.to ("lingue.de", "Tedesco"),
        TuplesKt.to ("lingue.es", "Spagnolo"),
        TuplesKt.to ("lingue.pt", "Portoghese"),
        TuplesKt.to ("lingue.ja", "Giapponese"),
        TuplesKt.to ("lingue.ru", "Russo"),
        TuplesKt.to ("lingue.ar", "Arabo"),
        TuplesKt.to ("lingue.zh", "Cinese"),
        TuplesKt.to ("lingue.tr", "Turco"),
        TuplesKt.to ("lingue.pl", "Polacco"),
        TuplesKt.to ("lingue.nl", "Olandese"),
        TuplesKt.to ("lingue.und", "Lingua sconosciuta"),

        // ---- scritte del player in riproduzione ----
        TuplesKt.to ("osd.privacyOn", "Privacy ON"),
        TuplesKt.to ("osd.audio", "Audio"),
        TuplesKt.to ("osd.stop", "Stop"),
        TuplesKt.to ("osd.chMeno", "CH-"),
        TuplesKt.to ("osd.chPiu", "CH+"),
        TuplesKt.to ("osd.canalePrecedente", "Canale precedente"),
        TuplesKt.to ("osd.canaleSuccessivo", "Canale successivo"),
        TuplesKt.to ("osd.epMeno", "Ep-"),
        TuplesKt.to ("osd.epPiu", "Ep+"),
        TuplesKt.to ("osd.episodioPrecedente", "Episodio precedente"),
        TuplesKt.to ("osd.episodioSuccessivo", "Episodio successivo"),

        // ---- rete ----
        TuplesKt.to ("rete.assente", "Connessione assente, riprovo…"),

        // ---- TV in diretta ----
        TuplesKt.to ("live.suggerimentoPreferiti", "Tieni premuto OK sul canale per aggiungerlo ai preferiti"),
        TuplesKt.to ("live.videoNonCaricato", "Non sono riuscito a caricare il video"),
        TuplesKt.to ("live.scegliUnCanale", "Scegli un canale da riprodurre"),
        TuplesKt.to ("live.diretta", "DIRETTA"),
        TuplesKt.to ("live.caricoGuida", "Carico la guida…"),
        TuplesKt.to ("live.guidaAssente", "Guida non disponibile"),
        TuplesKt.to ("live.guidaVuota", "Guida non disponibile"),
        TuplesKt.to ("live.nessunCanaleTrovato", "Nessun canale"),
        TuplesKt.to ("live.cercaCanali", "Cerca fra i canali"),
        TuplesKt.to ("live.intestazionePagina", "Diretta"),
        TuplesKt.to ("live.nessunCanaleInCategoria", "Nessun canale in questa categoria"),
        TuplesKt.to ("live.canaliNonCaricati", "Non riesco a caricare i canali. Riprova"),
        TuplesKt.to ("live.senzaTitolo", "Senza titolo"),
        TuplesKt.to ("live.riconnessione", "Riconnessione in corso…"),
        TuplesKt.to ("live.canaleNonDisponibile", "Canale non disponibile"),
        TuplesKt.to ("live.canaleNonSupportato", "Canale non supportato da questo televisore"),

        // ---- archivio TV / catch-up ----
        TuplesKt.to ("archivio.scegliUnCanale", "Scegli un canale per vedere le registrazioni"),
        TuplesKt.to ("archivio.caricoRegistrazioni", "Carico le registrazioni…"),
        TuplesKt.to ("archivio.nessunaRegistrazione", "Nessuna registrazione disponibile"),
        TuplesKt.to ("archivio.nessunCanale", "Nessun canale con archivio"),
        TuplesKt.to ("archivio.oggi", "Oggi"),
        TuplesKt.to ("archivio.ieri", "Ieri"),
        TuplesKt.to ("archivio.giorni", "{n} gg"),
        TuplesKt.to ("archivio.durata", "{n} min"),
        TuplesKt.to ("archivio.nonPiuDisponibile", "Registrazione non più disponibile"),
        TuplesKt.to ("archivio.credenzialiNonValide", "Credenziali non valide"),

        // ---- aggiornamento ----
        TuplesKt.to ("aggiornamento.disponibile", "Aggiornamento disponibile · {v}"),

        TuplesKt.to ("aggiornamento.obbligatorio", "Aggiornamento necessario · {v}"),

        TuplesKt.to ("aggiornamento.aggiorna", "Aggiorna"),
        TuplesKt.to ("aggiornamento.dopo", "Dopo"),

        TuplesKt.to ("aggiornamento.scarico", "Scarico l'aggiornamento… {p}%"),

        TuplesKt.to ("aggiornamento.verifica", "Verifico il file…"),

        TuplesKt.to ("aggiornamento.installa", "Installa"),

        TuplesKt.to ("aggiornamento.fileDanneggiato", "Il file scaricato non è integro: riprova più tardi"),

        TuplesKt.to ("aggiornamento.scaricoFallito", "Scaricamento non riuscito: riprova più tardi"),

        TuplesKt.to ("aggiornamento.permesso", "Per installare l'aggiornamento serve il permesso \"Installa app sconosciute\" per questa app: si apre la schermata giusta, poi torna qui"),

        TuplesKt.to ("aggiornamento.apriPermesso", "Apri le impostazioni"),

        TuplesKt.to ("aggiornamento.aggiornaA", "Aggiorna a {v}"),

        // ---- verifica a mano ----
        TuplesKt.to ("aggiornamento.verificaAggiornamenti", "Verifica aggiornamenti"),
        TuplesKt.to ("aggiornamento.controllo", "Controllo…"),
        TuplesKt.to ("aggiornamento.ultima", "Hai già l'ultima versione ({v})"),
        TuplesKt.to ("aggiornamento.reteAssente", "Impossibile verificare: la rete non risponde"),

        // ---- visore web ----
        TuplesKt.to ("web.canaleNonSupportato", "Canale non riproducibile in questo browser"),
        TuplesKt.to ("web.contenutoNonSupportato", "Contenuto non riproducibile in questo browser"),
        TuplesKt.to ("web.titolo4KNonSupportato", "Questo titolo è 4K e questo browser non lo supporta"),
        TuplesKt.to ("web.titoloHevcNonSupportato", "Questo titolo è codificato in HEVC e questo browser non lo supporta"),
        TuplesKt.to ("web.bloccatoTesto", "Questo browser è stato bloccato da chi fornisce il servizio. Per riattivarlo, contattalo indicando il codice qui sotto."),
        TuplesKt.to ("web.bloccatoIdentita", "Codice del browser:"),

        // ---- schermo intero ----
        TuplesKt.to ("schermoIntero.entra", "Schermo intero"),

        TuplesKt.to ("schermoIntero.esci", "Esci da schermo intero"),

        TuplesKt.to ("schermoIntero.avvisoHome", "Per lo schermo intero aggiungi {app} alla schermata Home"),

        TuplesKt.to ("schermoIntero.gestoHome", "Condividi → Aggiungi alla schermata Home"),

        // ---- riproduzione web ----
        TuplesKt.to ("riproduzione.formatoWeb", "Formato non riproducibile nel browser"),

        TuplesKt.to ("riproduzione.formatoBrowser", "Formato non riproducibile su questo browser"),

        TuplesKt.to ("riproduzione.audioSafari", "Audio non supportato su questo browser (su Safari si sente)"),

        TuplesKt.to ("riproduzione.audioBrowser", "Audio non supportato su questo browser"),

        TuplesKt.to ("riproduzione.nessunNodoWeb", "La riproduzione nel browser non è disponibile in questo momento: riprova fra poco."),

        TuplesKt.to ("riproduzione.listaRifiutaBrowser", "Questa lista non accetta la riproduzione dal browser: usala dall'app TV o Android"),

        // ---- profili ----
        TuplesKt.to ("profili.chiStaGuardando", "Chi sta guardando?"),
        TuplesKt.to ("profili.cambiaProfilo", "Cambia profilo"),
        TuplesKt.to ("profili.lista", "LISTA"),
        TuplesKt.to ("profili.nuovo", "Nuovo"),
        TuplesKt.to ("profili.gestisci", "Gestisci profili"),
        TuplesKt.to ("profili.pinDi", "Inserisci il PIN di {nome}"),
        TuplesKt.to ("profili.pinErrato", "PIN errato: riprova"),
        TuplesKt.to ("profili.pinAttendi", "Troppi tentativi: riprova fra {s} secondi"),
        TuplesKt.to ("profili.pinDimenticato", "PIN dimenticato? Puo' toglierlo un altro profilo adulto con PIN da Gestisci profili, oppure chiedi al tuo rivenditore"),
        TuplesKt.to ("profili.sparito", "Il profilo in uso e' stato eliminato da un altro dispositivo"),
        TuplesKt.to ("profili.tipoAdultoXxx", "adulto con XXX"),
        TuplesKt.to ("profili.tipoAdulto", "adulto"),
        TuplesKt.to ("profili.tipoBambino", "bambino"),
        TuplesKt.to ("profili.pinAdulto", "Inserisci il PIN di un profilo adulto"),
        TuplesKt.to ("profili.nuovoProfiloRiga", "+ Nuovo profilo"),
        TuplesKt.to ("profili.massimoProfili", "Massimo 5 profili per lista"),
        TuplesKt.to ("profili.togliLista", "Esci dall'account (liste e profili restano sul server)"),
        TuplesKt.to ("profili.modificaProfilo", "Modifica profilo"),
        TuplesKt.to ("profili.nome", "Nome"),
        TuplesKt.to ("profili.avatar", "Avatar"),
        TuplesKt.to ("profili.avatarPer", "Avatar per {nome}"),
        TuplesKt.to ("profili.tipo", "Tipo"),
        TuplesKt.to ("profili.pinIngresso", "PIN d'ingresso"),
        TuplesKt.to ("profili.categorieBambino", "Categorie che puo' vedere"),
        TuplesKt.to ("profili.categorieDaListaInUso", "Le categorie si scelgono da un profilo di questa lista: entra prima in un suo profilo"),
        TuplesKt.to ("profili.salva", "Salva"),
        TuplesKt.to ("profili.eliminaProfilo", "Elimina profilo"),
        TuplesKt.to ("profili.profiloSalvato", "Profilo salvato"),
        TuplesKt.to ("profili.profiloEliminato", "Profilo eliminato"),
        TuplesKt.to ("profili.confermaElimina", "Eliminare il profilo {nome}? Preferiti, 'Continua a guardare' e cronologia del profilo andranno persi su tutti i dispositivi"),
        TuplesKt.to ("profili.confermaTogliPin", "Togliere il PIN d'ingresso?"),
        TuplesKt.to ("profili.nuovoPin", "Scegli il PIN d'ingresso (4 cifre)"),
        TuplesKt.to ("profili.confermaPin", "Ripeti il PIN"),
        TuplesKt.to ("profili.serveUnPinAdulto", "Con un profilo bambino tutti i profili adulti devono avere il PIN d'ingresso. Imposti adesso quello di {nome}?"),
        TuplesKt.to ("profili.sistemaPin", "Questa lista ha un profilo bambino: tutti i profili adulti devono avere il PIN d'ingresso. Imposti adesso quello di {nome}?"),
        TuplesKt.to ("profili.pinObbligatorio", "Con un profilo bambino nella lista il PIN d'ingresso di un adulto non si toglie"),
        TuplesKt.to ("profili.pinDelNuovo", "Con un profilo bambino nella lista anche questo profilo adulto deve avere il PIN d'ingresso"),
        TuplesKt.to ("profili.nomeNonValido", "Il nome va da 1 a 24 caratteri"),
        TuplesKt.to ("profili.nessunaCategoria", "Nessuna categoria"),
        TuplesKt.to ("profili.categorie", "Categorie"),
        TuplesKt.to ("profili.categoriePer", "Categorie di {nome}"),
        TuplesKt.to ("profili.categorieDi", "{n} di {t}"),
        TuplesKt.to ("profili.categorieAdultoRiga", "Spegni, riaccendi e metti in ordine le categorie di TV in diretta, Film e Serie"),
        TuplesKt.to ("profili.categorieBambinoRiga", "Quali categorie puo' vedere, e in che ordine"),
        TuplesKt.to ("profili.categoriaSpenta", "spenta"),
        TuplesKt.to ("profili.categoriaSu", "Sposta su"),
        TuplesKt.to ("profili.categoriaGiu", "Sposta giu'"),
        TuplesKt.to ("profili.categorieComeSiUsa", "Seleziona una categoria per spegnerla o riaccenderla; con le frecce la sposti"),

        TuplesKt.to ("profili.categorieComeSiUsaBambino", "Seleziona una categoria per spegnerla o riaccenderla; con le frecce la sposti"),
        TuplesKt.to ("profili.noCronologia", "Non salvare la cronologia"),
        TuplesKt.to ("profili.noCronologiaRiga", "Per questo profilo niente Continua a guardare e niente cronologia"),

        // ---- stato della lista ----
        TuplesKt.to ("lineaXui.scaduta", "Questa lista è scaduta: contatta chi fornisce il servizio"),
        TuplesKt.to ("lineaXui.bloccata", "Questa lista è bloccata: contatta chi fornisce il servizio"),
        TuplesKt.to ("lineaXui.disabilitata", "Questa lista è disabilitata: contatta chi fornisce il servizio"),
        TuplesKt.to ("lineaXui.credenziali", "Nome utente o password non validi per questa lista: contatta chi fornisce il servizio"),

        // ---- home: vetrine e popolarità ----
        TuplesKt.to ("vetrine.top10", "Top 10 di oggi"),
        TuplesKt.to ("vetrine.aggiornata", "Aggiornata alle {ora}"),
        TuplesKt.to ("vetrine.tmdb", "Questo prodotto usa l'API di TMDB ma non è approvato né certificato da TMDB."),
        TuplesKt.to ("vetrine.justwatch", "Dati di popolarità: JustWatch"),
        TuplesKt.to ("vetrine.aggiunti", "Aggiunti di recente"),
        TuplesKt.to ("vetrine.nuoveStagioni", "Nuove stagioni"),
        // Le etichette delle vetrine
        TuplesKt.to ("vetrine.etichettaNuovoEpisodio", "Nuovo episodio"),
        TuplesKt.to ("vetrine.etichettaGuardaSubito", "Guarda subito"),
        TuplesKt.to ("vetrine.etichettaNuovaStagione", "Nuova stagione"),
        TuplesKt.to ("vetrine.etichettaRecente", "Aggiunto di recente"),
        TuplesKt.to ("vetrine.etichettaOraIn", "Ora in {q}"),

        // ---- privacy ----
        TuplesKt.to ("privacy.on", "ON"),
        TuplesKt.to ("privacy.off", "OFF"),
        TuplesKt.to ("privacy.nessunNodo", "Privacy: nessun nodo disponibile, per ora si va diretti"),
        TuplesKt.to ("privacy.toltaDallaLista", "Privacy non più disponibile su questa lista: si va diretti"),
        TuplesKt.to ("privacy.automatica", "Connessione diretta bloccata dalla tua rete: attivata la Privacy")
    );
}
