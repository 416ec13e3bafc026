/*
 * Closes a dialog after calling search on ItemSelectActivity with an empty query and 1, so the
 * search call comes before the dismiss.
 */
package app.handlers;

import android.content.DialogInterface;

import com.lanterex.mobile.FastPos.ItemSelectActivity;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public final ItemSelectActivity itemSelectActivity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        itemSelectActivity.search("", 1);
        dialog.dismiss();
    }

    public DismissClickListener(ItemSelectActivity a) {
        itemSelectActivity = a;
    }
}
