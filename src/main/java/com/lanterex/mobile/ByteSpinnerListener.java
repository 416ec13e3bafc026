/*
 * Records the spinner's selected position as a Byte in slot 0 of a caller-owned array, which the
 * caller reads later.
 */
package com.lanterex.mobile;

import android.view.View;
import android.widget.AdapterView;

public final class ByteSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final Byte[] selected;

    public ByteSpinnerListener(Byte[] bArr) {
        this.selected = bArr;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long checkedId) {
        String str = String.valueOf(position);

        // Goes through the decimal text of the position, so positions 0 to 127 fit and a larger
        // position makes parseByte throw.
        Byte checkedBytak = Byte.parseByte(str);
        this.selected[0] = checkedBytak;
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
