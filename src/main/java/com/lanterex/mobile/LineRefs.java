/*
 * Carries item, unit line and variant refs. Each starts as 0, which stays in place when no lookup
 * fills it.
 */
package com.lanterex.mobile;

public final class LineRefs {
    public Integer itemRef;
    public Integer unitLineRef;
    public Integer variantRef;

    public LineRefs() {
        Integer zero = 0;
        itemRef = zero;
        unitLineRef = zero;
        variantRef = zero;
    }
}
