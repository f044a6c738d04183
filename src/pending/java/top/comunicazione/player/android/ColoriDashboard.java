package top.comunicazione.player.android;

import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.ColorKt;

import kotlin.Pair;

/**
 * Two-colour pairs for four dashboard tiles, built once at class load.
 */
public abstract class ColoriDashboard {
    public static final Pair diretta;
    public static final Pair film;
    public static final Pair serie;
    public static final Pair archivio;

    static {
        long direttaPrimo = ColorKt.Color(4290792032L);
        Color direttaPrimoColore = new Color(direttaPrimo);
        long direttaSecondo = ColorKt.Color(4285407025L);
        Color direttaSecondoColore = new Color(direttaSecondo);
        // Each Pair holds boxed Color values, first then second. Pair is unparameterised, so its
        // components come back as Object and callers must cast them to Color.
        diretta = new Pair(direttaPrimoColore, direttaSecondoColore);
        long filmPrimo = ColorKt.Color(4294946335L);
        Color filmPrimoColore = new Color(filmPrimo);
        long filmSecondo = ColorKt.Color(4293222410L);
        Color filmSecondoColore = new Color(filmSecondo);
        film = new Pair(filmPrimoColore, filmSecondoColore);
        long seriePrimo = ColorKt.Color(4282355142L);
        Color seriePrimoColore = new Color(seriePrimo);
        long serieSecondo = ColorKt.Color(4280047239L);
        Color serieSecondoColore = new Color(serieSecondo);
        serie = new Pair(seriePrimoColore, serieSecondoColore);
        long archivioPrimo = ColorKt.Color(4285506672L);
        Color archivioPrimoColore = new Color(archivioPrimo);
        long archivioSecondo = ColorKt.Color(4281753406L);
        Color archivioSecondoColore = new Color(archivioSecondo);
        archivio = new Pair(archivioPrimoColore, archivioSecondoColore);
    }
}
