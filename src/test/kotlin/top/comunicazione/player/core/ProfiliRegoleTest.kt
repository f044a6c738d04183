package top.comunicazione.player.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Le regole della creazione e della modifica dei profili. */
class ProfiliRegoleTest {
    private fun profilo(n: Int, tipo: String, pin: String? = null) = Profilo(n, "P$n", "a$n", tipo, pin, "profilo")

    @Test
    fun creazioneNomeAvatarStilePinEIlPrimoProfiloNonPuoEssereBambino() {
        val primo = ProceduraProfilo(primoProfilo = true)
        assertFalse(primo.avanti(" "))
        assertEquals(ProceduraProfilo.Passo.NOME, primo.passo)
        assertTrue(primo.avanti("Anna"))
        assertTrue(primo.avanti("Anna"))
        assertEquals(ProceduraProfilo.Passo.STILE, primo.passo)
        // Il primo profilo bambino e' rifiutato: si resta sullo stile.
        primo.scegli(2)
        assertFalse(primo.prosegui())
        assertTrue(primo.bambinoRifiutato)
        assertEquals(ProceduraProfilo.Passo.STILE, primo.passo)
        primo.scegli(0)
        assertFalse(primo.bambinoRifiutato)
        assertFalse(primo.prosegui())
        assertEquals(ProceduraProfilo.Passo.PIN, primo.passo)
        assertEquals(ProceduraProfilo.Indietro.PASSO_PRIMA, primo.indietro("Anna"))
        assertEquals(ProceduraProfilo.Passo.STILE, primo.passo)

        // Un altro profilo bambino si crea subito, senza il passo del PIN.
        val altro = ProceduraProfilo(primoProfilo = false)
        altro.vai(ProceduraProfilo.Passo.STILE)
        altro.scegli(2)
        assertTrue(altro.prosegui())
        // Indietro dal nome scritto chiede conferma, dal nome vuoto esce.
        assertEquals(ProceduraProfilo.Indietro.ESCI, ProceduraProfilo(false).indietro(""))
        assertEquals(ProceduraProfilo.Indietro.CHIEDI_USCITA, ProceduraProfilo(false).indietro("Anna"))
    }

    @Test
    fun restaSempreAlmenoUnAdulto() {
        val profili = listOf(profilo(1, "adulto"), profilo(2, "bambino"))
        // Eliminare l'unico adulto, o farlo diventare bambino, non e' permesso.
        assertFalse(GestioneProfili.restaUnAdulto(profili, null, 1))
        assertFalse(GestioneProfili.restaUnAdulto(profili, GestioneProfili.Bozza(1, "P1", "a1", "bambino", null), null))
        assertTrue(GestioneProfili.restaUnAdulto(profili, GestioneProfili.Bozza(2, "P2", "a2", "adulto", null), 1))
        assertTrue(GestioneProfili.restaUnAdulto(profili, null, 2))
        assertEquals("Questa lista ha gia' 5 profili", GestioneProfili.testo("limite_profili", 409))
    }

    @Test
    fun corpoDellaRichiestaEAvvisoPinDopoIlBambino() {
        val adulto = GestioneProfili.Bozza(null, " Anna ", "a1", "adulto", "h1", "xxx")
        val crea = GestioneProfili.richiesta("crea", adulto)
        assertEquals(mapOf("azione" to "crea", "nome" to "Anna", "avatar" to "a1", "tipo" to "adulto",
            "pin_ingresso" to "h1", "pin_ambito" to "xxx"), crea)
        // Un bambino non manda mai l'ambito del PIN; una modifica senza PIN manda il PIN vuoto.
        val bambino = GestioneProfili.richiesta("modifica", GestioneProfili.Bozza(3, "B", "a3", "bambino", null), confermato = true)
        assertEquals("", bambino["pin_ingresso"])
        assertFalse(bambino.containsKey("pin_ambito"))
        assertEquals(mapOf("azione" to "cancella", "n" to 3), GestioneProfili.richiesta("cancella", GestioneProfili.Bozza(3, "B", "a3", "bambino", null)))
        // Dopo un bambino, l'avviso del PIN vale solo per un adulto che il PIN non l'aveva.
        val prima = listOf(profilo(1, "adulto"), profilo(2, "adulto", "h"))
        val dopo = listOf(profilo(1, "adulto", "h"), profilo(2, "adulto", "h"), profilo(3, "bambino"))
        assertTrue(GestioneProfili.avvisoPinBambino(prima, dopo))
        assertFalse(GestioneProfili.avvisoPinBambino(prima, dopo.take(2)))
        assertFalse(GestioneProfili.avvisoPinBambino(prima.take(1) + profilo(2, "adulto", "h"), listOf(profilo(2, "adulto", "h"), profilo(3, "bambino"))))
    }
}
