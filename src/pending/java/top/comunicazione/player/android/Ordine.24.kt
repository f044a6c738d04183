package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusOwner
import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import top.comunicazione.player.core.GestioneProfili
import top.comunicazione.player.core.GestioneProfili.Bozza
import top.comunicazione.player.core.PinDelProfilo
import top.comunicazione.player.core.Playlist
import top.comunicazione.player.core.ProceduraProfilo
import top.comunicazione.player.core.Profili
import top.comunicazione.player.core.Profilo

abstract class Ordine {

    companion object {

        @JvmStatic
        fun paginaProfiloTipoNonAndato(
            revisioneTipo: MutableState<Any?>,
            revisionePin: MutableState<Bozza>,
            revisioneAmbito: MutableState<Boolean>,
            revisioneAutori: MutableState<Boolean>,
            bozza: MutableState<Bozza>,
            bozzaIniziale: Bozza,
        ) {
            revisioneTipo.value = null
            // Only existing profiles (n not null) are reverted, and only when tipo changed. A new
            // draft keeps what the user set.
            if (bozzaIniziale.n != null && bozzaIniziale.tipo != revisionePin.value.tipo) {
                revisioneAmbito.value = false
                revisioneAutori.value = false
                bozza.value = bozza.value.copy(
                    tipo = revisionePin.value.tipo,
                    pin = revisionePin.value.pin,
                    pinAmbito = revisionePin.value.pinAmbito,
                )
            }
        }

        @JvmStatic
        fun paginaProfiloChiudiCifrePin(
            creazione: PinDelProfilo,
            tornoAlProfilo: Boolean,
            controlloTastiera: SoftwareKeyboardController?,
            pinRiga: MutableState<Any?>,
            pinFase: MutableState<Any?>,
            rileggiTipo: MutableState<Boolean>,
            onIndietro: Boolean,
        ) {
            pinRiga.value = null
            pinFase.value = null
            rileggiTipo.value = false
            creazione.setModifica(false)
            // The keyboard is hidden only on a back press returning to the profile. A failing hide
            // doesn't stop the close.
            if (tornoAlProfilo && onIndietro && controlloTastiera != null) {
                try {
                    controlloTastiera.hide()
                } catch (e: Exception) {
                }
            }
        }

        @JvmStatic
        fun paginaProfiloLista(
            applicazione: Applicazione,
            profilo: Applicazione.ModificaProfilo,
        ): Playlist? = applicazione.archivio.lista().firstOrNull { it.playlistName == profilo.lista }

        @JvmStatic
        fun paginaProfiloElenco(
            applicazione: Applicazione,
            profilo: Applicazione.ModificaProfilo,
        ): List<Profilo> = paginaProfiloLista(applicazione, profilo)?.let { Profili.elenco(it.extra) } ?: emptyList()

        @JvmStatic
        fun paginaProfiloNoDisponibile(
            applicazione: Applicazione,
            profilo: Applicazione.ModificaProfilo,
        ): Boolean {
            val profili = paginaProfiloElenco(applicazione, profilo)
            // An empty list also counts as having no child profile.
            return profili.isEmpty() || profili.none { it.bambino }
        }

        @JvmStatic
        fun paginaProfiloNoDisponibileStile(
            applicazione: Applicazione,
            profilo: Applicazione.ModificaProfilo,
            bozza: MutableState<Bozza>,
        ): Boolean {
            val profili = paginaProfiloElenco(applicazione, profilo)
            // The edited profile is excluded, so if it is the only child profile, the result is
            // true.
            return profili.isEmpty() || profili.none { it.bambino && it.n != bozza.value.n }
        }

        @JvmStatic
        fun paginaProfiloCronologia(
            applicazione: Applicazione,
            profilo: Applicazione.ModificaProfilo,
            senzaCronologia: MutableState<Boolean>,
            bozza: MutableState<Bozza>,
            valore: Boolean,
        ) {
            senzaCronologia.value = !valore
            applicazione.azione("profili", "salva la cronologia ${bozza.value.n}: $valore")
            // The stored field is true or null, never false. It is null when history is kept. n
            // must be set, so this is for saved profiles only.
            bozza.value.n!!.let { numero -> applicazione.impostaCampoProfilo(profilo.lista, numero, "noCronologia", if (senzaCronologia.value) true else null) }
        }

        @JvmStatic
        fun paginaProfiloStile(
            applicazione: Applicazione,
            profilo: Applicazione.ModificaProfilo,
            stileModerno: MutableState<Boolean>,
            bozza: MutableState<Bozza>,
            valore: Boolean,
        ) {
            stileModerno.value = valore
            applicazione.azione("profili", "stile moderno ${bozza.value.n}: $valore")
            bozza.value.n!!.let { numero -> applicazione.impostaCampoProfilo(profilo.lista, numero, "stileModerno", valore) }
        }

        @JvmStatic
        fun paginaProfiloAutoplay(
            applicazione: Applicazione,
            profilo: Applicazione.ModificaProfilo,
            autoplaySpenta: MutableState<Boolean>,
            bozza: MutableState<Bozza>,
            valore: Boolean,
        ) {
            autoplaySpenta.value = valore
            applicazione.azione("profili", "riproduzione automatica ${bozza.value.n}: $valore")
            // The stored field is true when autoplay is turned off and removed (null) when it is
            // on.
            bozza.value.n!!.let { numero -> applicazione.impostaCampoProfilo(profilo.lista, numero, "autoplaySpenta", if (valore) null else true) }
        }

        @JvmStatic
        fun paginaProfiloSalva(
            scope: CoroutineScope,
            applicazione: Applicazione,
            profilo: Applicazione.ModificaProfilo,
            bozza: MutableState<Bozza>,
            salvataggio: MutableState<Any?>,
            pinRiga: MutableState<Bozza>,
            pinFase: MutableState<Boolean>,
            rileggiTipo: MutableState<Boolean>,
            tornoAlProfilo: MutableState<Boolean>,
            creazione: ProceduraProfilo,
            conPin: MutableState<Boolean>,
            pinPrimo: MutableState<Boolean>,
            informaDopoSalva: Boolean,
        ) {
            // Without a matching playlist the save does nothing and shows no message.
            val lista = paginaProfiloLista(applicazione, profilo) ?: return
            val attuale = bozza.value
            val profiliAttuali = paginaProfiloElenco(applicazione, profilo)
            val nome = attuale.nome.trim()
            // il profilo in modifica non conta come doppione di se stesso
            val errore = when {
                // Length is checked after trimming, so "  Anna  " counts as 4 characters.
                nome.isEmpty() || nome.length > 24 -> "nome"
                profiliAttuali.any { it.n != attuale.n && it.nome.trim().equals(nome, ignoreCase = true) } -> "nome_doppio"
                // The 5-profile cap applies only to new profiles, so editing an existing one is
                // never blocked by it.
                attuale.n == null && profiliAttuali.size >= 5 -> "limite_profili"
                else -> null
            }
            if (errore != null) {
                // The name error has a fixed message. Other codes go through GestioneProfili.testo
                // with 409.
                suAvviso(if (errore == "nome") "Il nome va da 1 a 24 caratteri" else GestioneProfili.testo(errore, 409))
                // On a failed check, salvataggio is cleared. For an existing profile whose tipo
                // differs from pinRiga's, tipo, pin and pinAmbito are restored from pinRiga.
                paginaProfiloTipoNonAndato(salvataggio, pinRiga, pinFase, rileggiTipo, bozza, bozza.value)
                return
            }
            // The list is re-read here. A false result blocks the save with the ultimo_adulto
            // message.
            if (!GestioneProfili.restaUnAdulto(paginaProfiloElenco(applicazione, profilo), bozza.value, null)) {
                suAvviso(GestioneProfili.testo("ultimo_adulto", 409))
                paginaProfiloTipoNonAndato(salvataggio, pinRiga, pinFase, rileggiTipo, bozza, bozza.value)
                return
            }
            // This is set before launching and reset to false on both outcomes.
            tornoAlProfilo.value = true
            // Snapshots are taken before launching, so edits to bozza during the save don't change
            // what is written or the list it is compared against.
            val daSalvare = bozza.value
            val profiliPrima = paginaProfiloElenco(applicazione, profilo)
            val vecchiNumeri = profiliPrima.map { prima -> prima.n }.toSet()
            val lanciaSalvataggio: suspend () -> Unit = {
                when (applicazione.salva.aggiungiOModifica(lista, profiliPrima, daSalvare, vecchiNumeri)) {
                    is ScritturaProfili.Risultato.Errore -> {
                        tornoAlProfilo.value = false
                        // The error path reverts against the saved snapshot, not the current
                        // draft.
                        paginaProfiloTipoNonAndato(salvataggio, pinRiga, pinFase, rileggiTipo, bozza, daSalvare)
                    }
                    ScritturaProfili.Risultato.Fatto -> {
                        tornoAlProfilo.value = false
                        // This stores the current draft, which may differ from daSalvare if it was
                        // edited while saving.
                        pinRiga.value = bozza.value
                    }
                }
            }
            // When informaDopoSalva is false, the save runs in applicazione.scope, so cancelling
            // the passed scope doesn't cancel it.
            val elaborazione = if (informaDopoSalva) scope else applicazione.scope
            elaborazione.launch { lanciaSalvataggio() }
        }

        @JvmStatic
        fun paginaProfiloRispostaPin(
            creazione: ProceduraProfilo,
            applicazione: Applicazione,
            bottoniDisattivi: MutableState<Boolean>,
            salvataggio: MutableState<Boolean>,
            profilo: Applicazione.ModificaProfilo,
            bozza: MutableState<Bozza>,
            scope: CoroutineScope,
            pinFase: MutableState<Any?>,
            pinPrimo: MutableState<Bozza>,
            rileggiTipo: MutableState<Boolean>,
            adultoSenzaPin: MutableState<Boolean>,
            conPin: ProceduraProfilo,
            tornoAlProfilo2: MutableState<Boolean>,
            azionePin: MutableState<((String?, String) -> Unit)?>,
            risposta: Boolean,
        ) {
            // Ignored while buttons are disabled or a save is running, to avoid creating twice.
            if (bottoniDisattivi.value || salvataggio.value) return
            val nessunBambino = paginaProfiloNoDisponibile(applicazione, profilo)
            // A PIN is forced whenever some profile is a child, whatever the answer was.
            creazione.conPin = risposta || !nessunBambino
            if (creazione.conPin == true) {
                applicazione.azione("profili", "nuovo profilo: pin si")
                // With a PIN, creation waits: the callback runs later with the entered code and
                // its ambito.
                azionePin.value = { codice, ambito ->
                    paginaProfiloCreaProfilo(creazione, bottoniDisattivi, bozza, scope, applicazione, profilo, pinFase, pinPrimo, rileggiTipo, adultoSenzaPin, conPin, salvataggio, tornoAlProfilo2, codice, ambito)
                }
            } else {
                applicazione.azione("profili", "nuovo profilo: pin no")
                paginaProfiloCreaProfilo(creazione, bottoniDisattivi, bozza, scope, applicazione, profilo, pinFase, pinPrimo, rileggiTipo, adultoSenzaPin, conPin, salvataggio, tornoAlProfilo2, null, "profilo")
            }
        }

        @JvmStatic
        fun paginaProfiloCreaProfilo(
            creazione: ProceduraProfilo,
            bottoniDisattivi: MutableState<Boolean>,
            bozza: MutableState<Bozza>,
            scope: CoroutineScope,
            applicazione: Applicazione,
            profilo: Applicazione.ModificaProfilo,
            pinFase: MutableState<Any?>,
            pinPrimo: MutableState<Bozza>,
            rileggiTipo: MutableState<Boolean>,
            adultoSenzaPin: MutableState<Boolean>,
            conPin: ProceduraProfilo,
            salvataggio: MutableState<Boolean>,
            tornoAlProfilo: MutableState<Boolean>,
            codice: String?,
            ambito: String,
        ) {
            // Disabled buttons mean a save is already in progress.
            if (bottoniDisattivi.value) return
            bozza.value = when (creazione.scelta) {
                // scelta 2: profilo bambino, sempre senza pin
                2 -> bozza.value.copy(tipo = "bambino", pin = null, pinAmbito = "profilo")
                else -> bozza.value.copy(tipo = "adulto_xxx", pin = codice, pinAmbito = if (codice == null) "profilo" else Profili.ambitoDa(ambito))
            }
            // The argument order shifts the slots here: bottoniDisattivi fills
            // paginaProfiloSalva's tornoAlProfilo slot, so the buttons stay disabled while the
            // save runs and re-enable on either outcome. Passing true keeps the save on the given
            // scope.
            paginaProfiloSalva(scope, applicazione, profilo, bozza, pinFase, pinPrimo, rileggiTipo, adultoSenzaPin, bottoniDisattivi, conPin, salvataggio, tornoAlProfilo, true)
        }

        @JvmStatic
        fun paginaProfiloIndietroProcedura(
            creazione: ProceduraProfilo,
            applicazione: Applicazione,
            bottoniDisattivi: MutableState<Boolean>,
            bozza: MutableState<Bozza>,
        ) {
            // Reset first so outcomes 1 and 2 leave the buttons enabled.
            bottoniDisattivi.value = false
            // l'esito di indietro() è distinto per posizione
            when (creazione.indietro(bozza.value.nome).ordinal) {
                // Outcome 0 disables the buttons only when the procedure is now on the AVATAR
                // step.
                0 -> if (creazione.passo == ProceduraProfilo.Passo.AVATAR) bottoniDisattivi.value = true
                1 -> Unit
                2 -> applicazione.navigazione.indietro()
            }
        }

        @JvmStatic
        fun paginaProfiloDiventaAdulto(
            applicazione: Applicazione,
            pinRiga: MutableState<Any?>,
            pinFase: MutableState<Any?>,
            bozza: MutableState<Bozza>,
            rileggiTipo: MutableState<Boolean>,
            adultoSenzaPin: MutableState<Boolean>,
            conPin: MutableState<Boolean>,
            vecchio: Int,
            codice: String?,
            ambito: String,
        ) {
            pinRiga.value = null
            pinFase.value = null
            val profilo = bozza.value.n
            val modalita = if (codice != null) "col pin" else "senza pin"
            applicazione.azione("profili", "stile $profilo: adulto $modalita")
            // rileggiTipo is true only when vecchio is 0.
            rileggiTipo.value = vecchio == 0
            val pinPrecedente = codice == null && bozza.value.pin != null
            // Set when a code is given or an existing PIN is removed. It is never reset here.
            if (codice != null || pinPrecedente) adultoSenzaPin.value = true
            if (codice != null) conPin.value = true
            // An existing "adulto" stays "adulto". Any other type becomes "adulto_xxx".
            bozza.value = bozza.value.copy(tipo = if (bozza.value.tipo == "adulto") "adulto" else "adulto_xxx", pin = codice, pinAmbito = if (codice == null) "profilo" else Profili.ambitoDa(ambito))
        }

        @JvmStatic
        fun paginaProfiloMetti(
            applicazione: Applicazione,
            codice: String?,
            scelta: MutableState<Any?>,
            bozza: MutableState<Bozza>,
            pinMostrato: MutableState<Boolean>,
            pinScelto: MutableState<Boolean>,
            ambito: String,
        ) {
            scelta.value = null
            applicazione.azione("profili", "pin ambito ${bozza.value.n}: $ambito")
            // The ambito is stored as given, without Profili.ambitoDa.
            bozza.value = bozza.value.copy(pin = codice, pinAmbito = ambito)
            pinMostrato.value = true
            pinScelto.value = true
        }

        @JvmStatic
        fun paginaProfiloAvanti(
            creazione: ProceduraProfilo,
            controlloTastiera: SoftwareKeyboardController?,
            fuocoNome: FocusOwner,
            bozza: MutableState<Bozza>,
            creazioneAvviata: MutableState<Boolean>,
        ) {
            // A false result from avanti keeps the step and shows the name-length message.
            if (!creazione.avanti(bozza.value.nome)) {
                suAvviso("Il nome va da 1 a 24 caratteri")
                return
            }
            // Hiding the keyboard and clearing focus are best effort. A failure still marks
            // creation as started.
            try {
                controlloTastiera?.hide()
                fuocoNome.clearFocus()
            } catch (e: Exception) {
            }
            creazioneAvviata.value = true
        }
    }
}
