/*
 * Clears stored data through the app, then shows a success or failure notice.
 */
package top.comunicazione.player.android

suspend fun svuotaMemoriaEAvvisa(app: Applicazione) {
    val ok = app.svuotaMemoria()
    suAvviso(if (ok) "Fatto: canali, film e serie si riscaricano dalla tua lista" else "Non sono riuscito a riscaricare la lista")
}
