/*
 * Wraps one of four actions in a no-argument function object. classId picks the branch and fixes
 * what target must be, because every branch casts it. Id 0 yields a Boolean from a Riproduttore,
 * id 1 moves focus within an XxxStato, id 2 starts picking a recordings folder, and any other id
 * yields a MenuTelecomando index.
 */
package top.comunicazione.player.android

import android.content.Intent
import top.comunicazione.player.core.MenuTelecomando
import top.comunicazione.player.core.XxxStato

class PlayerLambda0(
    val flag: Boolean,
    val target: Any?,
    val classId: Int
) : () -> Any? {

    /**
     * Binds a Registrazioni to branch 2.
     */
    constructor(registrazioni: Registrazioni, flag: Boolean) : this(flag, registrazioni, 2)

    override fun invoke(): Any? {
        return when (classId) {
            0 -> flag && !(target as Riproduttore).stato.privacyMuta
            1 -> {
                val st = target as XxxStato
                // With flag set in SCHEDE, focus goes to ELENCO only if it has entries; with nVoci
                // 0 nothing changes, not even aiRisultatiInAttesa.
                if (flag && st.zona == XxxStato.Zona.SCHEDE) {
                    if (st.nVoci > 0) st.zona = XxxStato.Zona.ELENCO
                } else {
                    st.aiRisultatiInAttesa = false
                    // Branches follow the declaration order of XxxStato.Zona; the first zone has no move down
                    when (st.zona.ordinal) {
                        1 -> {
                            when {
                                // During a search only RISULTATI is tried, so with no results
                                // focus stays where it is rather than falling to ELENCO.
                                st.inRicerca -> if (st.nRisultati > 0) st.zona = XxxStato.Zona.RISULTATI
                                st.scheda == XxxStato.Scheda.FILM -> when {
                                    st.nPillole > 0 -> st.zona = XxxStato.Zona.PILLOLE
                                    st.nVoci > 0 -> st.zona = XxxStato.Zona.ELENCO
                                }
                                st.nVoci > 0 -> st.zona = XxxStato.Zona.ELENCO
                            }
                        }
                        2 -> {
                            if (st.nVoci > 0) st.zona = XxxStato.Zona.ELENCO
                        }
                        // Leaves the keyboard zone only when giu() returns false.
                        3 -> if (!st.tastiera.giu() && st.nRisultati > 0) st.zona = XxxStato.Zona.RISULTATI
                        // Stops at the last result: with nRisultati 5 and voceRisultati 4 nothing
                        // changes.
                        4 -> if (st.voceRisultati < st.nRisultati - 1) st.vRisultati = st.voceRisultati + 1
                        5 -> if (st.voce < st.nVoci - 1) {
                            val p = st.voce + 1
                            // The next index is stored per tab, so LIVE and FILM keep separate
                            // positions.
                            if (st.scheda == XxxStato.Scheda.LIVE) st.vLive = p else st.vFilm = p
                        }
                    }
                }
                Unit
            }
            2 -> {
                val r = target as Registrazioni
                r.app.azione("impostazioni", "registrazioni cartella")
                val cartellaOk = if (flag) {
                    try {
                        // The picker is opened only if some activity resolves this intent, and any
                        // exception while checking counts as no activity.
                        val i = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                            .addFlags(
                                Intent.FLAG_GRANT_READ_URI_PERMISSION or
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                                    Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                                    Intent.FLAG_GRANT_PREFIX_URI_PERMISSION
                            )
                        i.resolveActivity(r.app.packageManager) != null
                    } catch (_: Exception) {
                        false
                    }
                } else {
                    false
                }
                // Without a usable picker, tendina is set instead.
                if (cartellaOk) r.apriSelettore() else r.tendina = true
                Unit
            }
            else -> {
                // Returns -1 when flag is set, the menu is null or it is closed; otherwise returns
                // its current indice.
                val telecomando = target as MenuTelecomando?
                if (flag || telecomando == null || !telecomando.aperto) -1
                else telecomando.indice
            }
        }
    }
}
