/*
 * Reacts to focus changes on a view chosen at construction. In mode 0, a SearchView drops its
 * focus once it has lost it; in any other mode, an EditText is emptied when it gains focus.
 */
package app.handlers;

import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;

import com.lanterex.mobile.FastPos.FastActivity;

public final class FocusClearListener implements View.OnFocusChangeListener {

    public final int mode;
    public final View view;

    public FocusClearListener(View view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public final void onFocusChange(View focusedView, boolean hasFocus) {
        switch (this.mode) {
            case 0:
                SearchView searchView = (SearchView) view;
                int DEFAULT_VALUE = FastActivity.DEFAULT_VALUE;
                if (!hasFocus) {
                    searchView.clearFocus();
                }
                break;
            default:
                EditText editText = (EditText) view;
                int DEFAULT_VALUE_ = FastActivity.DEFAULT_VALUE;
                if (hasFocus) {
                    // Emptying the field on focus lets the user type a new value without deleting
                    // the old one first.
                    editText.setText("");
                }
                break;
        }
    }
}
