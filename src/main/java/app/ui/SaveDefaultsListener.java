/*
 * Only slot 0 of each code array is read, and only at click time, so each array needs at least one
 * element and a non-null first entry. The click clears the table and scroll view, saves all five
 * values through the AppSettings singleton, and then dismisses the dialog.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.ScrollView;
import android.widget.TableLayout;

import app.core.AppSettings;

// Persists the selected default codes (DefaultspeCustomeCode1..5); a selection containing "Tümü" is stored as empty.
public final class SaveDefaultsListener implements DialogInterface.OnClickListener {
    public final TableLayout tableLayout;
    public final ScrollView scrollView;
    /**
     * The listener keeps the caller's arrays themselves, so a value written into slot 0 after
     * construction is what gets saved.
     */
    public final String[] code1, code2, code3, code4, code5;

    public SaveDefaultsListener(TableLayout tableLayout, ScrollView scrollView,
                         String[] code1, String[] code2, String[] code3,
                         String[] code4, String[] code5) {
        this.tableLayout = tableLayout;
        this.scrollView = scrollView;
        this.code1 = code1;
        this.code2 = code2;
        this.code3 = code3;
        this.code4 = code4;
        this.code5 = code5;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        tableLayout.removeAllViews();
        scrollView.removeAllViews();
        AppSettings s = AppSettings.InstanceHolder.INSTANCE;
        // The test uses contains rather than equals, so "Tümü" anywhere in the value, for example
        // " Tümü", saves "", while "ABC" is saved as "ABC"; the match is case-sensitive.
        s.saveValue("DefaultspeCustomeCode1", code1[0].contains("T\u00FCm\u00FC") ? "" : code1[0]);
        s.saveValue("DefaultspeCustomeCode2", code2[0].contains("T\u00FCm\u00FC") ? "" : code2[0]);
        s.saveValue("DefaultspeCustomeCode3", code3[0].contains("T\u00FCm\u00FC") ? "" : code3[0]);
        s.saveValue("DefaultspeCustomeCode4", code4[0].contains("T\u00FCm\u00FC") ? "" : code4[0]);
        s.saveValue("DefaultspeCustomeCode5", code5[0].contains("T\u00FCm\u00FC") ? "" : code5[0]);
        dialog.dismiss();
    }
}
