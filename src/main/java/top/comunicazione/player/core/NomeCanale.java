package top.comunicazione.player.core;

import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.text.Regex;

/**
 * Entries are lowercase, and the "serie" entries are two-word phrases that keep their space.
 */
public abstract class NomeCanale {
  public static final List<String> PAROLE = ArraysKt.asList(new String[] {"campionato", "serie a", "serie b", "serie c",
      "champions"});

  /** I segni di combinazione (accenti staccati dalla lettera). */
  public static final Regex SEGNI = new Regex("\\p{M}+");

  /** Tutto ciò che non è lettera minuscola o cifra. */
  public static final Regex NON_LETTERE = new Regex("[^a-z0-9]+");
}
