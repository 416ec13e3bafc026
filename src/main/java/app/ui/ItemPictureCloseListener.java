/*
 * Click handler whose only action is dismissing the given dialog, for example from a close button
 * inside it.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

public final class ItemPictureCloseListener implements View.OnClickListener {
    public final Dialog dialog;

    public ItemPictureCloseListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
