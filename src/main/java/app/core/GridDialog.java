/*
 * Shows a modal dialog holding a four-column grid built from the given list, with a centred custom
 * title and a single closing button. Each grid cell tap goes to an ItemClickHandler, which is
 * given this instance: it dismisses the dialog stored here and hands the picked row's menu item to
 * the callback. The dialog field stays null until show runs and is replaced on each call.
 */
package app.core;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.DialogCancelListener;
import app.ui.ResultCallback;

import com.lanterex.mobile.Class.MyGridView;

import java.util.ArrayList;

public final class GridDialog {
    public AlertDialog dialog = null;
    public final Context context;
    public final ResultCallback callback;

    public GridDialog(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public final void show(ArrayList list, String title) {
        TextView tv = new TextView(this.context);

        tv.setText(title);
        // 17 is Gravity.CENTER, so the title text is centred.
        tv.setGravity(17);
        tv.setTextSize(16.0F);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);

        LinearLayout linearLayout = new LinearLayout(this.context);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, with height fitting the grid.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);

        linearLayout.setOrientation(1);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setPadding(15, 0, 10, 25);

        MyGridView gridView = new MyGridView(this.context);

        gridView.setAdapter(new ItemListAdapter(this.context, list));
        gridView.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
        gridView.setNumColumns(4);
        // Mode 2 is STRETCH_COLUMN_WIDTH, so the four columns widen to share the row's spare
        // space.
        gridView.setStretchMode(2);
        gridView.setOnItemClickListener(new ItemClickHandler(this));
        linearLayout.addView(gridView);
        builder.setView(linearLayout);
        builder.setCustomTitle(tv);
        // Back presses and outside taps don't close it; only the button or an item pick does.
        builder.setCancelable(false);

        builder.setPositiveButton("Kapat", new DialogCancelListener());

        this.dialog = builder.create();
        this.dialog.show();
    }
}
