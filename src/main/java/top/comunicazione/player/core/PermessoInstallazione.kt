package top.comunicazione.player.core

/**
 * Il permesso di installare i pacchetti: la scelta si ricorda in [memoria]
 * ("permesso_installazione"), e [inAttesaDiRitorno] vale finché l'utente è nelle impostazioni.
 */
class PermessoInstallazione(val memoria: KeyValueStore) {

    // Vero dal tocco su Consenti fino al ritorno dalle impostazioni di sistema.
    var inAttesaDiRitorno = false
}
