/*
 * Three fixed menu placements, each with a side flag and three integer offsets. Only AVATAR sets
 * aSinistra, and only SEZIONE has a sopraTouch that differs from sopra.
 */
package top.comunicazione.player.android;

public enum PosizioneMenu {
    DASHBOARD(false, 60, 120, 120),
    AVATAR(true, 60, 120, 120),
    SEZIONE(false, 40, 104, 68);

    public final boolean aSinistra;
    public final int lato;
    public final int sopra;
    public final int sopraTouch;

    PosizioneMenu(boolean aSinistra, int lato, int sopra, int sopraTouch) {
        this.aSinistra = aSinistra;
        this.lato = lato;
        this.sopra = sopra;
        this.sopraTouch = sopraTouch;
    }
}
