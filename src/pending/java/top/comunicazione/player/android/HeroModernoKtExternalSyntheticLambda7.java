/*
 * Tags a semantics node with the id of the title in one carousel tile, found by its position in a
 * captured list of tiles.
 */
package top.comunicazione.player.android;

import androidx.compose.ui.semantics.SemanticsConfiguration;
import androidx.compose.ui.semantics.SemanticsPropertyKey;
import java.util.List;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import top.comunicazione.player.core.CaroselloStato;
import top.comunicazione.player.core.Titolo;

public final class HeroModernoKtExternalSyntheticLambda7 implements Function1 {
    public final List f$0;
    public final int f$1;

    /**
     * The parameters arrive as index then list, which is the reverse of the field order.
     */
    public HeroModernoKtExternalSyntheticLambda7(int indice, List list) {
        this.f$0 = list;
        this.f$1 = indice;
    }

    @Override
    public final Object invoke(Object value) {
        SemanticsConfiguration semanticsConfiguration = (SemanticsConfiguration) value;
        SemanticsPropertyKey semanticsPropertyKey = ImmaginiKt.IdCella;
        List list = this.f$0;
        CaroselloStato.Tessera tessera = (CaroselloStato.Tessera) CollectionsKt.getOrNull(this.f$1, list);
        Titolo titolo;
        String id;
        // A missing tile at that position, a tile without a title, or a title without an id all
        // produce the empty id. In every case the IdCella key is still set.
        if (tessera == null || (titolo = tessera.titolo) == null || (id = titolo.id) == null) {
            id = "";
        }
        semanticsConfiguration.set(semanticsPropertyKey, id);
        return Unit.INSTANCE;
    }
}
