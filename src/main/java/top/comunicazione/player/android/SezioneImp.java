/*
 * Immutable section record holding id, titolo, an optional descrizione, a list of string pairs in
 * righe, opzioni and an optional valore.
 */
package top.comunicazione.player.android;

import java.util.List;

import kotlin.Pair;

import kotlin.collections.EmptyList;

public final class SezioneImp {
    public final String id;
    public final String titolo;
    public final String descrizione;
    public final List<Pair<String, String>> righe;
    public final List<OpzioneImp> opzioni;
    public final String valore;

    // Bits set in flags replace the matching argument with its default value.
    public SezioneImp(String id, String titolo, String descrizione, List<Pair<String, String>> righe, List<OpzioneImp> opzioni, String valore, int flags) {
        // Only bits 4, 8 and 0x40 are read. Bit 4 nulls descrizione, bit 8 replaces righe with the
        // shared empty list, and bit 0x40 nulls valore; id, titolo and opzioni are always kept as
        // passed. Example: flags 12 (4 | 8) gives a null descrizione and empty righe.
        EmptyList vuota = EmptyList.INSTANCE;
        String descrizioneScelta = (flags & 4) != 0 ? null : descrizione;
        int bitRighe = flags & 8;
        List righeScelte = bitRighe != 0 ? vuota : righe;
        String valoreScelto = (flags & 0x40) != 0 ? null : valore;
        this.id = id;
        this.titolo = titolo;
        this.descrizione = descrizioneScelta;
        this.righe = righeScelte;
        this.opzioni = opzioni;
        this.valore = valoreScelto;
    }
}
