/*
 * Holds a materials activity together with a table layout so both travel as one value; it has no
 * behaviour.
 */
package app.ui;

import android.widget.TableLayout;

import com.lanterex.mobile.MaterialsActivity;

public final class MaterialsTableHolder {

    public final MaterialsActivity activity;
    public final TableLayout table;

    public MaterialsTableHolder(MaterialsActivity activity, TableLayout table) {
        this.activity = activity;
        this.table = table;
    }

}
