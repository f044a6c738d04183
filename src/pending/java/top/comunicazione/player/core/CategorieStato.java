package top.comunicazione.player.core;

import androidx.compose.runtime.NeverEqualPolicy;
import androidx.compose.runtime.ParcelableSnapshotMutableIntState;
import androidx.compose.runtime.ParcelableSnapshotMutableState;
import androidx.compose.runtime.Updater;
import androidx.work.impl.utils.WorkForegroundUpdater$$ExternalSyntheticLambda0;

import kotlin.ResultKt;

import top.comunicazione.player.android.PlayerKt$$ExternalSyntheticLambda3;
import top.comunicazione.player.android.UiKt$$ExternalSyntheticLambda34;

/**
 * Focus state for a screen with a selector zone and a list zone. It starts in SELETTORI with
 * section 0, index 0 and column NOME.
 */
public final class CategorieStato {
    public final WorkForegroundUpdater$$ExternalSyntheticLambda0 righe;
    public final UiKt$$ExternalSyntheticLambda34 accesa;
    public final PlayerKt$$ExternalSyntheticLambda3 conVoceXxx;
    /**
     * With the never-equal policy, every write of the zone or column notifies readers, even if the
     * value is unchanged.
     */
    public final ParcelableSnapshotMutableState zona$delegate = Updater.mutableStateOf(CategorieStato.Zona.SELETTORI, NeverEqualPolicy.INSTANCE$3);
    public final ParcelableSnapshotMutableIntState sezione$delegate = Updater.mutableIntStateOf(0);
    public final ParcelableSnapshotMutableIntState indice$delegate = Updater.mutableIntStateOf(0);
    public final ParcelableSnapshotMutableState colonna$delegate = Updater.mutableStateOf(CategorieStato.Colonna.NOME, NeverEqualPolicy.INSTANCE$3);

    public CategorieStato(WorkForegroundUpdater$$ExternalSyntheticLambda0 righe, UiKt$$ExternalSyntheticLambda34 accesa, PlayerKt$$ExternalSyntheticLambda3 conVoceXxx) {
        this.righe = righe;
        this.accesa = accesa;
        this.conVoceXxx = conVoceXxx;
    }

    public final int getSezione() {
        return this.sezione$delegate.getIntValue();
    }

    public final CategorieStato.Zona getZona() {
        return ((CategorieStato.Zona) this.zona$delegate.getValue());
    }

    public final void setColonna(CategorieStato.Colonna colonna) {
        this.colonna$delegate.setValue(colonna);
    }

    /**
     * Stores i unchecked. Call stringi to bring it back into range.
     */
    public final void setIndice(int i) {
        this.indice$delegate.setIntValue(i);
    }

    // Clamps the index to the current row count and resets the column if the row is not lit.
    public final void stringi() {
        // Only the list zone has an index to clamp; in SELETTORI nothing changes.
        if (getZona() == CategorieStato.Zona.LISTA) {
            // With 5 rows the index ends up in 0..4. With 0 rows the upper bound is max(0, -1) =
            // 0, so the index becomes 0.
            setIndice(ResultKt.coerceIn(this.indice$delegate.getIntValue(), 0, Math.max(0, ((Number) this.righe.invoke()).intValue() - 1)));
            // This tests the already clamped index. If that row is not lit, the column falls back
            // to NOME, so SU and GIU survive only on lit rows.
            if (!((Boolean) this.accesa.invoke(Integer.valueOf(this.indice$delegate.getIntValue()))).booleanValue()) {
                setColonna(CategorieStato.Colonna.NOME);
            }
        }
    }

    /**
     * SELETTORI is the starting zone, and stringi acts only in LISTA.
     */
    public enum Zona {
        SELETTORI,
        LISTA
    }

    /**
     * NOME is the fallback column that stringi restores.
     */
    public enum Colonna {
        NOME,
        SU,
        GIU
    }
}
