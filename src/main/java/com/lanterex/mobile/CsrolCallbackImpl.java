/*
 * Keeps a CsrolActivity reference so code holding the callback can reach that activity.
 */
package com.lanterex.mobile;

public final class CsrolCallbackImpl implements CsrolActivity.CsrolCallback {
    public final CsrolActivity activity;

    public CsrolCallbackImpl(CsrolActivity activity) {
        this.activity = activity;
    }
}
