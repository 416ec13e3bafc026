/*
 * Copies the selected CodeLabel's label, trimmed, into the SPECODE field of the static session
 * ledger, so "  A1 " is stored as "A1". Clearing the selection leaves SPECODE unchanged.
 */
package com.lanterex.mobile;

import android.view.View;
import android.widget.AdapterView;

import app.core.CodeLabel;

public final class ItemSpinnerListener implements AdapterView.OnItemSelectedListener {
    public ItemSpinnerListener() {
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long checkedId) {
        CodeLabel selectedItem = (CodeLabel) parent.getAdapter().getItem(position);
        String specode = selectedItem.label;
        String selectedlabel = specode.trim();
        OrderEnterActivity.session.ledger.getField("SPECODE").setValue(selectedlabel);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
