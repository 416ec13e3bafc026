/*
 * Serves FastActivity as a listener for three sources: the item adapter, a JSON result and a
 * boolean availability result. A JSON result with a true "success" clears the sale lines,
 * refreshes the screen and clicks the salon-select button. A true availability result reads the
 * TEMP_MAXSALES table, looks up each item name and shows the rows in a grid dialog. Clicking an
 * item in the grid goes to AddItemClickListener.
 */
package app.handlers;

import android.app.AlertDialog;
import android.database.Cursor;
import android.view.View;
import android.widget.GridView;

import app.bestsellers.ItemRef;
import app.bestsellers.MaxSalesAdapter;
import app.core.ItemRegistry;

import com.lanterex.mobile.FastPos.FastActivity;
import com.lanterex.mobile.FastPos.FastAdapter;
import com.lanterex.mobile.JsonFetchTask;
import com.lanterex.mobile.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class PosCallbacks implements FastAdapter.Listener, FastActivity.JsonCallback, JsonFetchTask.ResultListener {
    public final FastActivity activity;

    @Override
    public final void onResult(JSONObject obj) {
        FastActivity self = this.activity;
        int prefs = FastActivity.DEFAULT_VALUE;
        self.getClass();
        try {
            // A missing or non-boolean "success" throws a JSONException, which is swallowed, so
            // nothing changes.
            if (obj.getBoolean("success")) {
                ItemRegistry.clear();
                self.refreshScreen();
                // Performing the click reopens the salon selection through that button's own
                // handler.
                self.findViewById(R.id.idCourseSalonSelect).performClick();
            }
        } catch (JSONException e) { }
    }

    @Override
    public final void onResult(boolean available) {
        FastActivity ctx = this.activity;
        if (available) {
            Cursor cursor = ctx.database.queryWritable("SELECT * FROM TEMP_MAXSALES", null);
            ArrayList<ItemRef> refs = null;
            // refs is created only when there is at least one row. With an empty table it stays
            // null and no dialog appears.
            if (cursor.moveToFirst()) {
                refs = new ArrayList<>();
                do {
                    int stockRef = cursor.getInt(cursor.getColumnIndex("STOCKREF"));
                    double amt = cursor.getDouble(cursor.getColumnIndex("AMOUNT"));
                    double total = cursor.getDouble(cursor.getColumnIndex("TOTAL"));
                    // Each row costs one extra query for the item name, which is looked up by the
                    // STOCKREF stored in ITEMS.LOGICALREF.
                    String name = ctx.database.queryString("ITEMS", "NAME", "LOGICALREF=?", new String[]{String.valueOf(stockRef)});
                    ItemRef ref = new ItemRef(stockRef, name, amt, total);
                    refs.add(ref);
                } while (cursor.moveToNext());
            }
            // The cursor is closed before any UI work, whether or not it had rows.
            cursor.close();
            if (refs != null) {
                View view = ctx.getLayoutInflater().inflate(R.layout.dialog_grid, null);
                GridView grid = view.findViewById(R.id.maxsalesgridView);
                MaxSalesAdapter mAdapter = new MaxSalesAdapter(refs);
                grid.setAdapter(mAdapter);
                AlertDialog dlg = new AlertDialog.Builder(ctx)
                    .setTitle("En Çok Satılanlar")
                    .setView(view)
                    .setNegativeButton("Kapat", null)
                    .create();
                // The click listener is attached after create() so it can be given the dialog it
                // belongs to.
                grid.setOnItemClickListener(new AddItemClickListener(ctx, refs, dlg));
                dlg.show();
            }
        } else {
            int prefs = FastActivity.DEFAULT_VALUE;
            ctx.getClass();
        }
    }

    public PosCallbacks(FastActivity host) {
        this.activity = host;
    }
}
