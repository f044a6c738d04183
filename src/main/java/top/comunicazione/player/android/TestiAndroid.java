/*
 * Supplies one constant table mapping two-letter language codes to their names written in Italian,
 * built once when the class loads and shared by every caller.
 */
package top.comunicazione.player.android;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/**
 * Abstract and holding only the static table, so it is reached through the class name.
 */
public abstract class TestiAndroid {
    /**
     * Typed as Object, so readers must cast it to a Map before looking up a code. Kotlin's mapOf
     * keeps insertion order, and every key is distinct, but no, nb and nn share one value, so a
     * name does not lead back to a single code.
     */
    public static final Object lingue = MapsKt.mapOf(
            new Pair<>("it", "Italiano"), new Pair<>("en", "Inglese"), new Pair<>("es", "Spagnolo"),
            new Pair<>("fr", "Francese"), new Pair<>("de", "Tedesco"), new Pair<>("pt", "Portoghese"),
            new Pair<>("ru", "Russo"), new Pair<>("ja", "Giapponese"), new Pair<>("zh", "Cinese"),
            new Pair<>("ar", "Arabo"), new Pair<>("tr", "Turco"), new Pair<>("pl", "Polacco"),
            new Pair<>("nl", "Olandese"), new Pair<>("el", "Greco"), new Pair<>("sv", "Svedese"),
            new Pair<>("no", "Norvegese"), new Pair<>("nb", "Norvegese"), new Pair<>("nn", "Norvegese"),
            new Pair<>("da", "Danese"), new Pair<>("fi", "Finlandese"), new Pair<>("cs", "Ceco"),
            new Pair<>("sk", "Slovacco"), new Pair<>("hu", "Ungherese"), new Pair<>("ro", "Rumeno"),
            new Pair<>("bg", "Bulgaro"), new Pair<>("hr", "Croato"), new Pair<>("sr", "Serbo"),
            new Pair<>("sl", "Sloveno"), new Pair<>("uk", "Ucraino"), new Pair<>("he", "Ebraico"),
            new Pair<>("hi", "Hindi"), new Pair<>("ko", "Coreano"), new Pair<>("th", "Thailandese"),
            new Pair<>("vi", "Vietnamita"), new Pair<>("sq", "Albanese"), new Pair<>("fa", "Persiano"),
            new Pair<>("ca", "Catalano"), new Pair<>("eu", "Basco"), new Pair<>("gl", "Galiziano"),
            new Pair<>("id", "Indonesiano"), new Pair<>("ms", "Malese"), new Pair<>("la", "Latino"),
            new Pair<>("et", "Estone"), new Pair<>("lv", "Lettone"), new Pair<>("lt", "Lituano"),
            new Pair<>("mk", "Macedone"), new Pair<>("bs", "Bosniaco"), new Pair<>("is", "Islandese"),
            new Pair<>("tl", "Filippino"));
}
