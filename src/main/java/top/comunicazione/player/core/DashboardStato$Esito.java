package top.comunicazione.player.core;

/**
 * Declaration order fixes the ordinals; reordering changes them.
 */
public enum DashboardStato$Esito {
    NIENTE,
    APRI_TESSERA,
    APRI_PROFILI,
    APRI_IMPOSTAZIONI,
    ESCI,
    APRI_CERCA,
    COMMUTA_PRIVACY
}
