/*
 * Keeps ItemInfoActivity's unit set in step with a spinner: on each selection it reads the
 * CodeLabel at that position, stores its code in unitSetRef and calls loadUnits with it. The
 * adapter must hold CodeLabel items or the cast throws ClassCastException. Losing the selection
 * changes nothing.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import app.core.CodeLabel;

import com.lanterex.mobile.ItemInfoActivity;

public final class ItemInfoSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final ItemInfoActivity activity;

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        Integer num = ((CodeLabel) adapterView.getAdapter().getItem(i)).code;
        ItemInfoActivity itemInfoActivity = this.activity;
        itemInfoActivity.unitSetRef = num;
        itemInfoActivity.loadUnits(itemInfoActivity.unitSetRef);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }

    public ItemInfoSpinnerListener(ItemInfoActivity itemInfoActivity) {
        this.activity = itemInfoActivity;
    }
}
