/*
 * Shows a detail dialog for one entry of the outer KelebekForwarding list when a view is clicked.
 * The entry at index supplies three counts from static KelebekForwarding helpers. It also supplies
 * the rows kept by FilterPredicateImpl with argument 1, each printed with its group and text. The
 * dialog has a custom centered title and a horizontal container holding one text view. It is not
 * cancelable, so it is left through its single positive button.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.FilterCriteria;
import app.core.RowRef;
import app.util.CollectionFilter;
import com.lanterex.mobile.KelebekForwarding;

import java.util.ArrayList;

public final class ModuleDetailClickListener implements View.OnClickListener {

    public final KelebekForwarding.ItemAdapter owner;
    public final int index;

    public ModuleDetailClickListener(KelebekForwarding.ItemAdapter owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        KelebekForwarding outer = owner.outer;
        // index is looked up at click time, so it must still be a valid position in outer.items
        // when the view is tapped.
        FilterCriteria item = outer.items.get(index);

        AlertDialog.Builder builder = new AlertDialog.Builder(outer);

        LinearLayout container = new LinearLayout(outer);
        container.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        container.setLayoutParams(lp);
        container.setGravity(Gravity.CLIP_VERTICAL);
        container.setPadding(2, 2, 2, 2);
        container.setWeightSum(1.0f);

        TextView title = new TextView(outer);
        title.setText("Modül Detayı");
        title.setPadding(40, 40, 40, 40);
        title.setGravity(Gravity.CENTER);

        // Lines are joined with CRLF, and the empty line separates the three counts from the row
        // list that follows its heading.
        String body = "Toplam Modul Sayısı\t: " + KelebekForwarding.getQuantityTotal(item)
                + "\r\n"
                + "Okutulan Modul Sayısı\t: " + KelebekForwarding.countModules(item)
                + "\r\n"
                + "Eksik Modül Sayısı\t: " + KelebekForwarding.getDifference(item)
                + "\r\n"
                + "\r\n"
                + "Okutulan Modüller\r\n";
        // The filter result is cast to ArrayList. Each kept RowRef adds one line, and with no
        // matches the body ends at the heading.
        for (RowRef p : (ArrayList<RowRef>) CollectionFilter.filter(item.rows, new FilterPredicateImpl(item, 1))) {
            body += "Paket No :" + p.group + " Seri No :" + p.text + "\r\n";
        }

        TextView content = new TextView(outer);
        content.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
        content.setText(body);

        container.addView(content);
        builder.setView(container);
        builder.setCustomTitle(title);
        builder.setCancelable(false);
        builder.setPositiveButton("Kapat", new ModuleDetailCloseListener());
        builder.create().show();
    }
}
