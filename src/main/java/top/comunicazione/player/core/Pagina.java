/*
 * Lists every page the app can show; ScalaTelefono picks its phone-scaled pages from these values.
 */
package top.comunicazione.player.core;

/** Una pagina da mostrare. */
public enum Pagina {
    PERMESSO, CODICE, PROFILI, PROFILO, CATEGORIE,
    DASHBOARD, LIVE, FILM, SERIE, SCHEDA_FILM, SCHEDA_SERIE, PLAYER,
    ACCOUNT, IMPOSTAZIONI, BLOCCATO, ARCHIVIO, TRAILER, COLLEGA, PIN_PROFILO, VISUALIZZA_TUTTO, XXX, SCARICATI, SQUADRA, CAMPIONATI, CERCA;
}
