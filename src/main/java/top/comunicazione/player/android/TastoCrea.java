/*
 * Plain enum of three constants, with no fields or methods.
 */
package top.comunicazione.player.android;

public enum TastoCrea {
    NIENTE,
    CREA,
    CIFRE;
}
