/*
 * Stores the code of the selected CodeLabel into slot 0 of a caller-owned array. The adapter must
 * hold CodeLabel items or the cast fails, and clearing the selection leaves the last code in
 * place.
 */
package com.lanterex.mobile;

import android.view.View;
import android.widget.AdapterView;

import app.core.CodeLabel;

public final class IntSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final Integer[] selected;

    public IntSpinnerListener(Integer[] integerArr) {
        this.selected = integerArr;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long checkedId) {
        CodeLabel selectedItem = (CodeLabel) parent.getAdapter().getItem(position);
        Integer valuecode = selectedItem.code;
        this.selected[0] = valuecode;
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
