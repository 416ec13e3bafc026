package com.lanterex.mobile;

import android.view.View;
import android.widget.AdapterView;

/**
 * Keeps the VAT choice of the service dialog as the line's VATINC: position 0 ("Kdv Hariç")
 * gives 0 and position 1 ("Kdv Dahil") gives 1.
 */
public final class VatSelectListener implements AdapterView.OnItemSelectedListener {
    public final Byte[] selection;

    public VatSelectListener(Byte[] selection) {
        this.selection = selection;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selection[0] = (byte) position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
