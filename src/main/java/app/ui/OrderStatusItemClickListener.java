/*
 * Receives item clicks on a list; the handler reads OrderStatusActivity.DEFAULT_VALUE into a local
 * and takes no other action.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.lanterex.mobile.OrderStatusActivity;

public final class OrderStatusItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public final void onItemClick(final AdapterView arg0, final View arg1, final int arg2, final long arg3) {
        final int DEFAULT_VALUE = OrderStatusActivity.DEFAULT_VALUE;
    }
}
