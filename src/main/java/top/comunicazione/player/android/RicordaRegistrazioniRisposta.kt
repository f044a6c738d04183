package top.comunicazione.player.android

// risposta alla richiesta del permesso: la consuma e la passa alle registrazioni
suspend fun ricordaRegistrazioniRisposta(risposta: Boolean?, app: Applicazione, r: Registrazioni) { if (risposta != null) { app.scarica.permessoRisposto = null; r.suPermesso(risposta) } }
