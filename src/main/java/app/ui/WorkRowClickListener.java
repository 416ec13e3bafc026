/*
 * Handles a click on a work-list row: it reads the JSON stored as the tag of the given row, copies
 * its text into the work editor, and enables saving only when the message type starts with "T". It
 * then records the selection in the activity and moves the highlight from the previously selected
 * row to the clicked view.
 */
package app.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;

import com.lanterex.mobile.R;
import com.lanterex.mobile.WorkActivity;

import org.json.JSONObject;

public final class WorkRowClickListener implements View.OnClickListener {
    public final WorkActivity activity;
    public final TableRow row;

    public WorkRowClickListener(WorkActivity activity, TableRow row) {
        this.activity = activity;
        this.row = row;
    }

    @Override
    public void onClick(View view) {
        TableRow tableRow = (TableRow) row;
        TableRow v = (TableRow) view;

        try {
            // The tag comes from the row field while the highlight goes to the clicked view; that
            // view must be a TableRow, or the cast above throws before this try.
            JSONObject json = (JSONObject) tableRow.getTag();

            ((EditText) activity.findViewById(R.id.etWorkText)).setText(json.optString("col3").trim());

            ((Button) activity.findViewById(R.id.btWorkSave)).setEnabled(false);
            if (json.optString("col4").trim().startsWith("T"))
                ((Button) activity.findViewById(R.id.btWorkSave)).setEnabled(true);

            // A failure from here on, such as a non-numeric col1, is swallowed and leaves
            // selectedWork as a fresh object missing these keys, but the highlight below still
            // moves.
            activity.selectedWork = new JSONObject();
            activity.selectedWork.put("Message_Num", Integer.parseInt(json.optString("col1").trim()));
            activity.selectedWork.put("Message_Type", json.optString("col4").trim());
        } catch (Exception _ex) {
        }

        // The old row returns to its striped colour by id parity: black for even ids, dark gray
        // for odd ones.
        if (activity.selectedRow != null)
            activity.selectedRow.setBackgroundColor(activity.selectedRow.getId() % 2 == 0 ? Color.BLACK : Color.DKGRAY);

        activity.selectedRow = v;
        activity.selectedRow.setBackgroundColor(Color.rgb(245, 92, 44));
    }
}
