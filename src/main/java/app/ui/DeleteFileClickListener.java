/*
 * Deletes the file named by nameView's text inside the SerializeStore singleton's directory, then
 * dismisses the home activity's document dialog and clears its reference.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import app.core.SerializeStore;

import com.lanterex.mobile.HomeActivity;

import java.io.File;

// Deletes the named file in the store directory and closes the open dialog.
public final class DeleteFileClickListener implements View.OnClickListener {
    public final HomeActivity activity;
    public final TextView nameView;
    public DeleteFileClickListener(HomeActivity activity, TextView nameView) {
        this.activity = activity;
        this.nameView = nameView;
    }
    @Override
    public void onClick(View v) {
        // Exceptions from building the path or deleting are swallowed so the dialog still closes;
        // a failed delete returns false and nothing reports it.
        try {
            new File(SerializeStore.getInstance().directory + "/" +
                    nameView.getText().toString()).delete();
        } catch (Exception ignored) { }
        HomeActivity home = activity;
        Dialog dialog = home.documentDialog;
        if (dialog != null) dialog.dismiss();
        home.documentDialog = null;
    }
}
