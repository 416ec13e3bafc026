/*
 * Runs the activity's item search with the input's text and 2 when Enter is pressed in the watched
 * view.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.lanterex.mobile.SeePriceActivity;

public final class SearchOnEnterListener implements View.OnKeyListener {
   public final SeePriceActivity activity;
   public final EditText searchInput;

   public SearchOnEnterListener(SeePriceActivity activity, EditText searchInput) {
      this.activity = activity;
       this.searchInput = searchInput;
   }

   @Override
   public boolean onKey(View v, int keyCode, KeyEvent event) {
      // Action 0 is ACTION_DOWN and key 66 is KEYCODE_ENTER, so the search runs once per press.
      // Other keys return false and keep their default handling.
      if (event.getAction() == 0 && keyCode == 66) {
         String query = searchInput.getText().toString();
         activity.searchItem(query, 2);
         return true;
      } else {
         return false;
      }
   }
}
