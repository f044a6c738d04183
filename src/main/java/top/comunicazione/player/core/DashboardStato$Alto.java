package top.comunicazione.player.core;

/** Le voci della barra in alto. */
public enum DashboardStato$Alto {
    AVATAR,
    /**
     * Never put into getElementiAlto's list.
     */
    CAMBIA_PROFILO,
    CERCA,
    PRIVACY,
    PUNTINI
}
