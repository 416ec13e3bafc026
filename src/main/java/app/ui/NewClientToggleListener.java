/*
 * Switches the new-client form between two input modes when a compound button changes. When
 * checked, it shows the llnewNameSurname layout and the code input and hides the name input. When
 * unchecked, it does the reverse. The activity and both fields are captured at construction, and
 * all view changes happen on the callback.
 */
package app.ui;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.lanterex.mobile.NewClientActivity;
import com.lanterex.mobile.R;

public final class NewClientToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final NewClientActivity activity;
    public final EditText nameInput;
    public final EditText codeInput;

    public NewClientToggleListener(NewClientActivity activity, EditText nameInput, EditText codeInput) {
        this.activity = activity;
        this.nameInput = nameInput;
        this.codeInput = codeInput;
    }


    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int val_ = NewClientActivity.DEFAULT_VALUE;
        Activity activity_ = this.activity;
        EditText nameInput_ = this.nameInput;
        // The code input is only shown or hidden, so it is held as a plain View.
        View codeInput_ = this.codeInput;
        if (isChecked) {
            activity_.findViewById(R.id.llnewNameSurname).setVisibility(View.VISIBLE);
            // The name text is cleared in both states, so nothing typed before a toggle carries
            // over into the other mode.
            nameInput_.setText("");
            codeInput_.setVisibility(View.VISIBLE);
            nameInput_.setVisibility(View.GONE);
        } else {
            activity_.findViewById(R.id.llnewNameSurname).setVisibility(View.GONE);
            nameInput_.setText("");
            codeInput_.setVisibility(View.GONE);
            nameInput_.setVisibility(View.VISIBLE);
        }
    }
}
