package com.quararo.login.phone.selectorganization;

import model.Organizations;

import Tj.p_2;

import Uj.t_2;
import Uj.u_2;

/**
 * Divider predicate that returns true for every index above 0. With three items, dividers are
 * drawn at indices 1 and 2 only.
 */
final class DividerFilter extends u_2 implements p_2 {
    public static final DividerFilter INSTANCE = new DividerFilter();

    DividerFilter() {
        super(2);
    }

    public final Boolean isNotFirst(Organizations.Item organization, int index) {
        t_2.h(organization, "<anonymous parameter 0>");
        return index > 0;
    }

    @Override
    public Object n(Object obj, Object obj2) {
        return isNotFirst((Organizations.Item) obj, ((Number) obj2).intValue());
    }
}
