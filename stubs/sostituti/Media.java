/*
 * The panel's stream files, made here with no tool and no network: silent MPEG-1 Layer III audio
 * (48 kHz mono, 128 kbit/s: 384-byte frames of 24 ms, a header and all-zero side information) in
 * MPEG-TS (live HLS segments of 3 s with running timestamps, .ts files) or in MP4 (films and
 * episodes, 10 min, with a second audio track and subtitles) or in fragmented MP4 (the backend's
 * live DASH, 3 s segments numbered from the epoch). Stands in for the panel's /live, /movie, /series and /timeshift answers and for the
 * backend's DASH channels.
 */
package sostituti;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.regex.Matcher;
import sostituti.Sostituti.Richiesta;
import sostituti.Sostituti.Risposta;

final class Media {
    private Media() {}

    static final int FRAME = 384, CAMPIONI = 1152, HZ = 48000, SEGMENTO = 125;

    /** Un frame muto. */
    static byte[] frame() {
        byte[] f = new byte[FRAME];
        f[0] = (byte) 0xFF; f[1] = (byte) 0xFB; f[2] = (byte) 0x94; f[3] = (byte) 0xC0;
        return f;
    }

    static Risposta flusso(Richiesta r) {
        Matcher m = Pannello.flusso(r.percorso);
        if (!m.matches()) return Risposta.vuota(404);
        String tipo = m.group(1), resto = m.group(4);
        String id = resto.replaceAll("^.*/", "").replaceAll("\\..*$", "");
        if (tipo.equals("live") && resto.contains("/")) id = resto.substring(0, resto.indexOf('/'));
        Integer rifiuto = Pannello.ammetti(m.group(2), m.group(3), tipo + "/" + id);
        if (rifiuto != null) return Risposta.vuota(rifiuto);
        switch (tipo) {
            case "live": {
                Map<String, Object> canale = Dati.trova(Dati.lista(Dati.pannello, "canali"), "stream_id", id);
                if (canale == null) return Risposta.vuota(404);
                // A channel whose source has dropped ("caduto", set by a test): its stream answers 503 until it is back.
                if (Boolean.TRUE.equals(canale.get("caduto"))) return Risposta.vuota(503);
                if (resto.endsWith(".m3u8")) return playlist(id);
                // <id>/<n>.ts: the segment n of the live playlist; <id>.ts: a plain 10 s stream.
                long n = resto.contains("/") ? Long.parseLong(resto.replaceAll("^.*/|\\.ts$", "")) : 0;
                return new Risposta(200, "video/mp2t", ts(n * SEGMENTO, resto.contains("/") ? SEGMENTO : 417));
            }
            case "timeshift": {
                String[] p = resto.split("/");
                Map<String, Object> c = Dati.trova(Dati.lista(Dati.pannello, "canali"), "stream_id", id);
                if (c == null || p.length != 3) return Risposta.vuota(404);
                long inizio = LocalDateTime.parse(p[1], DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm")).atZone(Dati.fuso()).toEpochSecond();
                if (!Pannello.archiviato(c, inizio, inizio + Long.parseLong(p[0]) * 60)) return Risposta.vuota(404);
                return Risposta.file(r, ts(0, 417), "video/mp2t");
            }
            default: {
                Map<String, Object> film = tipo.equals("movie") ? Dati.trova(Dati.lista(Dati.pannello, "film"), "stream_id", id) : null;
                boolean c = tipo.equals("movie") ? film != null : episodio(id);
                // A film whose data carry "guasto" (an HTTP status) is broken on the panel: its file answers that status.
                if (film != null && film.get("guasto") != null) return Risposta.vuota((int) Dati.numero(film.get("guasto")));
                // 10 minutes (25000 frames of 24 ms): a film left halfway is past neither the last 3 minutes nor 95 %.
                if (!c) return Risposta.vuota(404);
                Risposta file = Risposta.file(r, mp4(25_000, true), "video/mp4");
                // A film whose data carry "lento" (ms, set by a test) goes out slowly, pausing that long after each 64 KiB.
                if (film != null && film.get("lento") != null) file.lento = Dati.numero(film.get("lento"));
                return file;
            }
        }
    }

    private static boolean episodio(String id) {
        for (Map<String, Object> s : Dati.lista(Dati.pannello, "serie"))
            for (Map<String, Object> st : Dati.lista(s, "stagioni"))
                if (Dati.trova(Dati.lista(st, "episodi"), "id", id) != null) return true;
        return false;
    }

    /** La playlist HLS di un canale: i tre segmenti più recenti, numerati dal tempo. */
    private static Risposta playlist(String id) {
        long durata = (long) SEGMENTO * CAMPIONI * 1000 / HZ;
        long ultimo = System.currentTimeMillis() / durata;
        StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:3\n#EXT-X-MEDIA-SEQUENCE:" + (ultimo - 2) + "\n");
        for (long n = ultimo - 2; n <= ultimo; n++) b.append("#EXTINF:3.000,\n").append(id).append('/').append(n).append(".ts\n");
        return Risposta.testo(200, "application/vnd.apple.mpegurl", b.toString());
    }

    /** [frames] frame muti in MPEG-TS, dal frame numero [primo] (per i timestamp). */
    static byte[] ts(long primo, int frames) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] cc = new int[3];
        // PAT: program 1 on PID 0x1000. PMT: MPEG-1 audio (type 3) on PID 0x100, also the PCR PID.
        pacchetti(out, 0, sezione(0x00, 1, new byte[]{0, 1, (byte) 0xF0, 0}), cc, 0, -1);
        pacchetti(out, 0x1000, sezione(0x02, 1, new byte[]{(byte) 0xE1, 0, (byte) 0xF0, 0, 3, (byte) 0xE1, 0, (byte) 0xF0, 0}), cc, 1, -1);
        for (int k = 0; k < frames; k += 5) {
            int n = Math.min(5, frames - k);
            long pts = (primo + k) * CAMPIONI * 90000L / HZ + 90000;
            ByteArrayOutputStream pes = new ByteArrayOutputStream();
            int lunghezza = 8 + n * FRAME;
            pes.writeBytes(new byte[]{0, 0, 1, (byte) 0xC0, (byte) (lunghezza >> 8), (byte) lunghezza, (byte) 0x80, (byte) 0x80, 5,
                (byte) (0x21 | ((pts >> 29) & 0x0E)), (byte) (pts >> 22), (byte) (0x01 | ((pts >> 14) & 0xFE)),
                (byte) (pts >> 7), (byte) (0x01 | ((pts << 1) & 0xFE))});
            for (int j = 0; j < n; j++) pes.writeBytes(frame());
            pacchetti(out, 0x100, pes.toByteArray(), cc, 2, pts);
        }
        return out.toByteArray();
    }

    /** Una sezione PSI (tabella [tabella], id [id]) col suo CRC32 MPEG-2, preceduta dal pointer field. */
    private static byte[] sezione(int tabella, int id, byte[] dati) {
        int l = 5 + dati.length + 4;
        byte[] s = new byte[1 + 3 + l];
        s[1] = (byte) tabella; s[2] = (byte) (0xB0 | (l >> 8)); s[3] = (byte) l;
        s[4] = (byte) (id >> 8); s[5] = (byte) id; s[6] = (byte) 0xC1; s[7] = 0; s[8] = 0;
        System.arraycopy(dati, 0, s, 9, dati.length);
        int crc = 0xFFFFFFFF;
        for (int i = 1; i < s.length - 4; i++) {
            crc ^= (s[i] & 0xFF) << 24;
            for (int b = 0; b < 8; b++) crc = crc < 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
        }
        for (int i = 0; i < 4; i++) s[s.length - 4 + i] = (byte) (crc >>> (24 - 8 * i));
        return s;
    }

    /** [dati] in pacchetti TS da 188 byte sul PID dato; il primo porta il PCR se [pcr] >= 0. */
    private static void pacchetti(ByteArrayOutputStream out, int pid, byte[] dati, int[] cc, int contatore, long pcr) {
        int pos = 0;
        boolean primo = true;
        while (pos < dati.length || primo) {
            byte[] p = new byte[188];
            p[0] = 0x47;
            p[1] = (byte) ((primo ? 0x40 : 0) | (pid >> 8));
            p[2] = (byte) pid;
            int testa = 4;
            int spazio = 184 - (primo && pcr >= 0 ? 8 : 0);
            int quanti = Math.min(spazio, dati.length - pos);
            int riempi = 184 - quanti;
            if (riempi > 0) {
                // Adaptation field: the PCR on the first packet, stuffing to fill the last.
                p[3] = (byte) (0x30 | (cc[contatore] & 0x0F));
                p[4] = (byte) (riempi - 1);
                if (riempi > 1) {
                    p[5] = (byte) (primo && pcr >= 0 ? 0x10 : 0);
                    int k = 6;
                    if (primo && pcr >= 0) {
                        long base = pcr - 9000;
                        p[6] = (byte) (base >> 25); p[7] = (byte) (base >> 17); p[8] = (byte) (base >> 9); p[9] = (byte) (base >> 1);
                        p[10] = (byte) (((base & 1) << 7) | 0x7E); p[11] = 0;
                        k = 12;
                    }
                    for (; k < 4 + riempi; k++) p[k] = (byte) 0xFF;
                }
                testa = 4 + riempi;
            } else p[3] = (byte) (0x10 | (cc[contatore] & 0x0F));
            System.arraycopy(dati, pos, p, testa, quanti);
            for (int k = testa + quanti; k < 188; k++) p[k] = (byte) 0xFF;
            pos += quanti;
            cc[contatore]++;
            primo = false;
            out.writeBytes(p);
        }
    }

    /**
     * [frames] frame muti in un file MP4: una traccia audio mp4a (MPEG audio). Con [tracce] la
     * traccia è in italiano e se ne aggiungono una seconda in inglese (sugli stessi campioni) e i
     * sottotitoli in italiano (tx3g, una frase per tutta la durata).
     */
    static byte[] mp4(int frames, boolean tracce) {
        long durataMs = (long) frames * CAMPIONI * 1000 / HZ;
        byte[] esds = box("esds", i32(0), new byte[]{3, 21, 0, 1, 0, 4, 13, 0x6B, 0x15, 0, 0, 0},
            i32(128000), i32(128000), new byte[]{6, 1, 2});
        byte[] mp4a = box("mp4a", new byte[6], i16(1), new byte[8], i16(1), i16(16), i16(0), i16(0), i32(HZ << 16), esds);
        byte[] frase = "Sottotitolo di prova".getBytes(StandardCharsets.UTF_8);
        byte[] testo = concat(i16(frase.length), frase);
        // tx3g: display flags, justification, background, box record and style record (font 1, 18 px, white).
        byte[] tx3g = box("tx3g", new byte[6], i16(1), i32(0), new byte[]{1, -1}, i32(0), new byte[8],
            i16(0), i16(0), i16(1), new byte[]{0, 18}, i32(-1));
        byte[] matrice = concat(i32(0x10000), i32(0), i32(0), i32(0), i32(0x10000), i32(0), i32(0), i32(0), i32(0x40000000));
        byte[] ftyp = box("ftyp", "isom".getBytes(StandardCharsets.US_ASCII), i32(512), "isomiso2mp41".getBytes(StandardCharsets.US_ASCII));
        // The moov size does not depend on the chunk offsets, so it is built once to measure it.
        byte[] moov = null;
        for (int giro = 0; giro < 2; giro++) {
            int offset = ftyp.length + (moov == null ? 0 : moov.length) + 8;
            byte[] audio = trak(1, tracce ? "ita" : "und", "soun", box("smhd", i32(0), i32(0)), mp4a, frames, CAMPIONI, FRAME, offset, durataMs, matrice);
            byte[] altre = tracce ? concat(
                trak(2, "eng", "soun", box("smhd", i32(0), i32(0)), mp4a, frames, CAMPIONI, FRAME, offset, durataMs, matrice),
                trak(3, "ita", "sbtl", box("nmhd", i32(0)), tx3g, 1, frames * CAMPIONI, testo.length, offset + frames * FRAME, durataMs, matrice))
                : new byte[0];
            moov = box("moov", box("mvhd", i32(0), i32(0), i32(0), i32(1000), i32((int) durataMs), i32(0x10000), i16(0x100), new byte[10],
                matrice, new byte[24], i32(tracce ? 4 : 2)), audio, altre);
        }
        ByteArrayOutputStream mdat = new ByteArrayOutputStream();
        for (int k = 0; k < frames; k++) mdat.writeBytes(frame());
        if (tracce) mdat.writeBytes(testo);
        return concat(ftyp, moov, box("mdat", mdat.toByteArray()));
    }

    /** Una traccia [id] di [campioni] campioni uguali, tutti in un chunk a [offset]; [lingua] ISO 639-2. */
    private static byte[] trak(int id, String lingua, String tipo, byte[] testata, byte[] voce, int campioni, int durata, int dimensione,
                               int offset, long durataMs, byte[] matrice) {
        byte[] stbl = box("stbl", box("stsd", i32(0), i32(1), voce), box("stts", i32(0), i32(1), i32(campioni), i32(durata)),
            box("stsc", i32(0), i32(1), i32(1), i32(campioni), i32(1)), box("stsz", i32(0), i32(dimensione), i32(campioni)),
            box("stco", i32(0), i32(1), i32(offset)));
        byte[] minf = box("minf", testata, box("dinf", box("dref", i32(0), i32(1), box("url ", i32(1)))), stbl);
        int codice = 0;
        for (char c : lingua.toCharArray()) codice = (codice << 5) | (c - 0x60);
        byte[] mdia = box("mdia", box("mdhd", i32(0), i32(0), i32(0), i32(HZ), i32(campioni * durata), i16(codice), i16(0)),
            box("hdlr", i32(0), i32(0), tipo.getBytes(StandardCharsets.US_ASCII), new byte[12], "Traccia\0".getBytes(StandardCharsets.US_ASCII)), minf);
        return box("trak", box("tkhd", i32(3), i32(0), i32(0), i32(id), i32(0), i32((int) durataMs), new byte[8], i16(0), i16(0),
            i16(tipo.equals("soun") ? 0x100 : 0), i16(0), matrice, i32(0), i32(0)), mdia);
    }

    /** Il manifest DASH (dinamico) di un canale: segmenti da 3 s numerati dall'epoca. */
    static String mpd() {
        return "<?xml version=\"1.0\"?>\n<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"dynamic\" profiles=\"urn:mpeg:dash:profile:isoff-live:2011\""
            + " availabilityStartTime=\"1970-01-01T00:00:00Z\" publishTime=\"" + java.time.Instant.ofEpochSecond(Dati.adesso()) + "\""
            + " minimumUpdatePeriod=\"PT30S\" minBufferTime=\"PT3S\" timeShiftBufferDepth=\"PT30S\" suggestedPresentationDelay=\"PT9S\">\n"
            + " <Period id=\"0\" start=\"PT0S\">\n  <AdaptationSet mimeType=\"audio/mp4\" segmentAlignment=\"true\">\n"
            + "   <Representation id=\"audio\" codecs=\"mp4a.6B\" bandwidth=\"128000\" audioSamplingRate=\"" + HZ + "\">\n"
            + "    <SegmentTemplate timescale=\"" + HZ + "\" duration=\"" + SEGMENTO * CAMPIONI + "\" startNumber=\"0\" initialization=\"init.mp4\" media=\"$Number$.m4s\"/>\n"
            + "   </Representation>\n  </AdaptationSet>\n </Period>\n</MPD>\n";
    }

    /** L'inizializzazione (ftyp + moov con mvex) del DASH. */
    static byte[] dashInit() {
        byte[] mp4 = mp4(0, false);
        byte[] trex = box("trex", i32(0), i32(1), i32(1), i32(CAMPIONI), i32(FRAME), i32(0));
        // The moov of an empty MP4, with mvex appended: ftyp, then moov.
        int ftyp = ((mp4[0] & 0xFF) << 24 | (mp4[1] & 0xFF) << 16 | (mp4[2] & 0xFF) << 8 | (mp4[3] & 0xFF));
        byte[] moov = java.util.Arrays.copyOfRange(mp4, ftyp + 8, mp4.length - 8);
        return concat(java.util.Arrays.copyOfRange(mp4, 0, ftyp), box("moov", moov, box("mvex", trex)));
    }

    /** Il segmento DASH numero [n]: moof (con tfdt) e mdat di SEGMENTO frame. */
    static byte[] dashSegmento(long n) {
        ByteArrayOutputStream mdat = new ByteArrayOutputStream();
        for (int k = 0; k < SEGMENTO; k++) mdat.writeBytes(frame());
        byte[] moof = null;
        for (int giro = 0; giro < 2; giro++) {
            int offset = (moof == null ? 0 : moof.length) + 8;
            byte[] traf = box("traf", box("tfhd", i32(0x020000), i32(1)),
                box("tfdt", i32(0x01000000), i32((int) ((n * SEGMENTO * CAMPIONI) >>> 32)), i32((int) (n * SEGMENTO * CAMPIONI))),
                box("trun", i32(1), i32(SEGMENTO), i32(offset)));
            moof = box("moof", box("mfhd", i32(0), i32((int) n)), traf);
        }
        return concat(moof, box("mdat", mdat.toByteArray()));
    }

    private static byte[] box(String tipo, byte[]... parti) {
        byte[] corpo = concat(parti);
        return concat(i32(corpo.length + 8), tipo.getBytes(StandardCharsets.US_ASCII), corpo);
    }

    private static byte[] concat(byte[]... parti) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parti) out.writeBytes(p);
        return out.toByteArray();
    }

    private static byte[] i32(int v) { return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v}; }

    private static byte[] i16(int v) { return new byte[]{(byte) (v >> 8), (byte) v}; }
}
