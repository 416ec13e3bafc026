/*
 * Click handler that clears an image view's bitmap by setting it to null and then dismisses the
 * dialog that shows it.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

public final class ClearImageDismissListener implements View.OnClickListener {
    public final ImageView imageView;
    public final Dialog dialog;

    public ClearImageDismissListener(ImageView imageView, Dialog dialog) {
        this.imageView = imageView;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        imageView.setImageBitmap(null);
        dialog.dismiss();
    }
}
