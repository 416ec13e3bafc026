/*
 * Stores the chosen report source in filter.description. The report-type checkbox is enabled only
 * for "Çevrimiçi"; for any other source it is unchecked and disabled. ResultHandler and
 * RunQueryClickListener read these two values together, so keeping them in step here decides which
 * branch they take.
 */
package com.lanterex.mobile;

import android.view.View;
import android.widget.AdapterView;

public final class ReportTypeSelectListener implements AdapterView.OnItemSelectedListener {
    public final Sorgulama owner;

    public ReportTypeSelectListener(Sorgulama owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
        Sorgulama o = this.owner;
        o.filter.description = adapter.getItemAtPosition(position).toString();
        if (o.filter.description != null && o.filter.description.equals("Çevrimiçi")) {
            o.reportTypeCheckBox.setEnabled(true);
        } else {
            o.reportTypeCheckBox.setChecked(false);
            o.reportTypeCheckBox.setEnabled(false);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
