package app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.lanterex.mobile.ChangeItemActivity;

import app.core.CodeLabel;

public final class ChangeItemListener implements AdapterView.OnItemSelectedListener {
    public final ChangeItemActivity activity;

    public ChangeItemListener(ChangeItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Adapter items must be CodeLabel instances. When nothing is selected, the previous
        // InfoRef is kept.
        CodeLabel pair = (CodeLabel) parent.getAdapter().getItem(position);
        activity.InfoRef = pair.code;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
