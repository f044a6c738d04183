/*
 * A single zero-argument callback that does one of two jobs, chosen by a tag fixed in its
 * constructors. Each public constructor passes its own tag and stores its differently typed
 * arguments in the shared untyped fields stato and other. invoke reads the tag and casts those
 * fields back to the types that constructor accepted.
 */
package top.comunicazione.player.android

import androidx.compose.runtime.MutableState
import top.comunicazione.player.core.AvatarStato

// classId 0: scelta del gruppo di avatar; classId 1: tocco di un'opzione delle impostazioni
internal class AzioneGruppoOpzione private constructor(
        private val classId: Int,

        private val index: Int,
        private val flag: Boolean,
        private val stato: Any,
        private val other: Any
) : () -> Unit {
        /**
         * Stores the avatar state in stato and the selected-group text state in other.
         */
        constructor(
            index: Int,
            flag: Boolean,
            stato: AvatarStato,
            state: MutableState<String>
        ) : this(0,index, flag, stato, state)

        /**
         * Stores the settings state in stato and the option in other.
         */
        constructor(
            stato: ImpostazioniStato,
            index: Int,
            imp: OpzioneImp,
            flag: Boolean
        ) : this(1,index, flag, stato, imp)

        override fun invoke() {
                when (classId) {
                        0 ->{
                                @Suppress("UNCHECKED_CAST")
                                val stato = stato as AvatarStato

                                (other as MutableState<String>).value = Avatar.GRUPPI[index.coerceIn(0, Avatar.GRUPPI.size - 1)]

                                // With flag false, focus moves to the grid when avatar() is
                                // positive, otherwise to the group list, and the index restarts at
                                // 0.
                                if (!flag) {
                                        stato.zona = if (stato.avatar() > 0) AvatarStato.Zona.GRIGLIA else
                                                AvatarStato.Zona.GRUPPI
                                        stato.setIndice(0)
                                }
                        }
                        else -> {
                                stato as ImpostazioniStato

                                // The option is marked as touched first. Its action then runs
                                // unless it has a siNo value and flag is true.
                                stato.toccaOpzione(index)

                                other as OpzioneImp
                                if (other.siNo == null || !flag) other.azione()
                        }

                }
        }
}
