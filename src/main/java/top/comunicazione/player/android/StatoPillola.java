/*
 * Three pill states; PillolaPrivacy.testo picks its label from this constant order.
 */
package top.comunicazione.player.android;

public enum StatoPillola {
    PRIVACY,
    AUTOMATICA,
    DIRETTO;
}
