/*
 * Holds one OrderEnterActivity in a final field so other code can reach it.
 */
package com.lanterex.mobile;

public final class ActivityRef {
    public final OrderEnterActivity activity;

    public ActivityRef(OrderEnterActivity activity) {
        this.activity = activity;
    }
}
