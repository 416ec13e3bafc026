/*
 * Opens a picker for a query-parameter button on the query screen. The button's id serves both as
 * the row index into columnDefinitions and as the request code. A "CARI_UNVANI" column opens the
 * customer list and a "STOK_ADI" column opens the material list, both in selection mode. Any other
 * column name does nothing.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.lanterex.mobile.CustomersActivity;
import com.lanterex.mobile.MaterialsActivity;
import com.lanterex.mobile.Sorgulama;

/** Opens the customer or material picker for a query parameter button. */
public final class SearchResultClickListener implements View.OnClickListener {
    public final Sorgulama searchActivity;
    public final Button    button;

    public SearchResultClickListener(final Sorgulama searchActivity, final Button button) {
        super();
        this.searchActivity = searchActivity;
        this.button = button;
    }


    @Override
    public final void onClick(final View v) {
        final Sorgulama activity = this.searchActivity;
        int REQUESTCODE = 1;
        if (activity.columnDefinitions[this.button.getId()][0].equals("CARI_UNVANI")) {
            // Using the button id as request code lets the returned result be matched to the
            // button that asked for it.
            REQUESTCODE = this.button.getId();
            final Intent intent = new Intent(activity.getApplicationContext(), CustomersActivity.class);
            intent.putExtra("SelectFor", true);
            activity.startActivityForResult(intent, REQUESTCODE);
        }

        if (activity.columnDefinitions[this.button.getId()][0].equals("STOK_ADI")) {
            REQUESTCODE = this.button.getId();
            final Intent intent = new Intent(activity.getApplicationContext(), MaterialsActivity.class);
            intent.putExtra("SelectFor", true);
            // The materials picker gets an empty group code and document and a fiche reference of
            // -1.
            intent.putExtra("grpCode", "");
            intent.putExtra("FicheReference", -1);
            intent.putExtra("DOC", "");
            activity.startActivityForResult(intent, REQUESTCODE);
        }
    }
}
