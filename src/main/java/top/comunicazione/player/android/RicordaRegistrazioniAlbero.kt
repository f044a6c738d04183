package top.comunicazione.player.android

// cartella scelta dal selettore: la consuma e la applica alle registrazioni
suspend fun ricordaRegistrazioniAlbero(albero: String?, app: Applicazione, r: Registrazioni) { if (albero != null) { app.scarica.alberoScelto = null; r.applica(albero) } }
