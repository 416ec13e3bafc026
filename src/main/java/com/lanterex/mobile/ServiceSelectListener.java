package com.lanterex.mobile;

import android.view.View;
import android.widget.AdapterView;
import app.core.CodeLabel;

/**
 * Keeps the service card picked in the service dialog: its ref goes into selection[0], which the
 * dialog's Save handler reads. The empty first entry gives 0.
 */
public final class ServiceSelectListener implements AdapterView.OnItemSelectedListener {
    public final Integer[] selection;

    public ServiceSelectListener(Integer[] selection) {
        this.selection = selection;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selection[0] = ((CodeLabel) parent.getAdapter().getItem(position)).code;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
