/*
 * Opens the materials screen in selection mode, passing an empty group code and document and a
 * fiche reference of -1, and waits for its result under request code 1.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.lanterex.mobile.MaterialsActivity;
import com.lanterex.mobile.SeePriceActivity;

public final class PriceToMaterialsListener implements View.OnClickListener {

    public final SeePriceActivity activity;

    public PriceToMaterialsListener(SeePriceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent t = new Intent(activity.getApplicationContext(), MaterialsActivity.class);
        t.putExtra("SelectFor", true);
        t.putExtra("grpCode", "");
        t.putExtra("FicheReference", -1);
        t.putExtra("DOC", "");
        activity.startActivityForResult(t, 1);
    }
}
