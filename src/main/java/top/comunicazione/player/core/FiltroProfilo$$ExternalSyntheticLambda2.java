/*
 * A string predicate over a set, whose sense is chosen by $r8$classId. Variant 0 accepts a
 * non-null string that is in the set, and any other variant accepts null or absent strings, so the
 * two are exact complements. With {"a"}, variant 0 maps "a" to true and "b" to false, and variant
 * 1 does the reverse.
 */
package top.comunicazione.player.core;

import java.util.HashSet;

import kotlin.jvm.functions.Function1;

public final /* synthetic */ class FiltroProfilo$$ExternalSyntheticLambda2 implements Function1 {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ HashSet f$0;

    public /* synthetic */ FiltroProfilo$$ExternalSyntheticLambda2(HashSet hashSet, int i) {
        this.$r8$classId = i;
        this.f$0 = hashSet;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        int i = this.$r8$classId;
        String str = (String) obj;
        HashSet autorizzati = this.f$0;
        switch (i) {
            case 0:
                return Boolean.valueOf(str != null && autorizzati.contains(str));
            default:
                return Boolean.valueOf(str == null || !autorizzati.contains(str));
        }
    }
}
