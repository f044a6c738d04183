package top.comunicazione.player.core;

/**
 * Un ordine delle pagine e il nome con cui lo conosce il server.
 */
public enum OrdiniPagina$Ordine {
  /**
   * Server names must stay unique, because voci takes the first enum constant that matches.
   */
  RANGO("rango"),
  ULTIMI_INSERITI("aggiunti"),
  AZ("az"),
  PIU_RECENTI("anno"),
  PIU_VOTATI("voti"),
  PIU_VISTI("pop");

  public final String server;

  OrdiniPagina$Ordine(String server) {
    this.server = server;
  }
}
