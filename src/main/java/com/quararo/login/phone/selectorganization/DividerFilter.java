/*
 * A predicate for the organization list's divider decoration. It ignores the item and returns true
 * only for indexes above zero; for example, indexes 0, 1 and 2 give false, true and true.
 */
package com.quararo.login.phone.selectorganization;

import model.Organizations;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class DividerFilter extends Lambda implements Function2 {
    public static final DividerFilter INSTANCE = new DividerFilter();

    DividerFilter() {
        super(2);
    }

    public final Boolean isNotFirst(Organizations.Item organization, int index) {
        Intrinsics.checkNotNullParameter(organization, "<anonymous parameter 0>");
        return index > 0;
    }

    @Override
    public Object invoke(Object item, Object position) {
        // Unboxes the generic arguments; the position arrives as a Number.
        return isNotFirst((Organizations.Item) item, ((Number) position).intValue());
    }
}
