/*
 * Click handler with an empty body; attaching it makes a row clickable without triggering any
 * action.
 */
package app.ui;

import android.view.View;

public final class RowClickListener implements View.OnClickListener {
    public void onClick(View v) {
    }
}
