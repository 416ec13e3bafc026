/*
 * Click handler that resets the activity's client fields and then looks up tax details in one of
 * two ways. One is an explicit intent to another app carrying a one-field JSON object. The other
 * is a GetJsonResultTask on the thread pool with a VKN query string. Input checks can end the
 * click early with an error on the field or a toast.
 */
package app.ui;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lanterex.mobile.NewClientActivity;
import com.lanterex.mobile.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * On save, clears client state, then either sends the TCKN or VKN to an external app by intent, or
 * starts GetJsonResultTask with the tax number, depending on work value 112.
 */
public final class SaveClientClickListener implements View.OnClickListener {
   public final NewClientActivity activity;
   public final CheckBox personCheckBox;
   public final EditText tcknInput;
   public final EditText vknInput;

   public SaveClientClickListener(NewClientActivity activity, CheckBox personCheckBox, EditText tcknInput, EditText vknInput) {
      this.activity = activity;
       this.personCheckBox = personCheckBox;
       this.tcknInput = tcknInput;
       this.vknInput = vknInput;
   }

   @Override
   public void onClick(View v) {
      // These fields are reset before any check, so a click that fails validation still clears
      // them.
      activity.clientId = 0;
      activity.clientNote = "";
      activity.lastSearch = "";
      if (activity.database.hasWorkValue(112, "EVET")) {
         JSONObject params;
         EditText taxinput;
         try {
            params = new JSONObject();
            String key;
            if (personCheckBox.isChecked()) {
               // length() counts the characters in the field, so a TCKN must have exactly 11 and a
               // VKN exactly 10.
               if (tcknInput.length() != 11) {
                  tcknInput.setError("T.C. Kimlik No 11 haneli olmalı!");
                  return;
               }

               taxinput = tcknInput;
               key = "Tckn";
            } else {
               if (vknInput.length() != 10) {
                  vknInput.setError("Vergi No 10 haneli olmalı!");
                  return;
               }

               taxinput = vknInput;
               key = "Vkn";
            }

            try {
               // params becomes {"Tckn":"12345678901"} or {"Vkn":"1234567890"}, and its string
               // form is sent as the TurmobInput extra.
               params.put(key, taxinput.getText().toString());
            } catch (JSONException e) {
               // the intent is sent even if the number could not be added
            }

            Intent intent = new Intent("pavopay.intent.action.get.turmob.info");
            intent.putExtra("TurmobInput", params.toString());
            intent.setType("application/json");
            // setPackage makes the intent explicit to one app package. If no activity there
            // matches, startActivity throws, and the outer catch prints the error.
            intent.setPackage("tr.com.overtech.overpay_pos");
            // From API 30 the intent is wrapped in an immutable PendingIntent and sent. Request
            // code 0 with FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its
            // extras with this intent's.
            if (Build.VERSION.SDK_INT >= 30) {
               Log.v("aa", "Sending intent using PendingIntent with correct flags");
               PendingIntent pend = PendingIntent.getActivity(activity
                  .getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

               try {
                  pend.send();
               } catch (PendingIntent.CanceledException e) {
                  Log.e("aa", "PendingIntent was canceled", e);
               } catch (Exception e) {
                  Log.e("aa", "Error sending PendingIntent", e);
               }
            } else {
               activity.startActivity(intent);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      } else {
         EditText taxNrInput = activity
           .findViewById(R.id.etNewTaxNr);
         // When work value 112 is not "EVET", the tax number comes from etNewTaxNr instead of the
         // two inputs above.
         String taxNr = StringHelper.textOf(taxNrInput);
         if (!taxNr.isEmpty() && taxNr.length() != 0) {
            // For taxNr 1234567890, the task gets the string that StringHelper.concat builds from
            // "VKN=", the number and "|DOCUMENTTYPE=0".
            NewClientActivity.GetJsonResultTask mytask = activity.new GetJsonResultTask(
               StringHelper.concat("VKN=", taxNr, "|DOCUMENTTYPE=0"));
            mytask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            // The callback is assigned after the task has been started on the thread pool.
            mytask.callback = new CallbackHandler(1, activity);
         } else {
            AppUtils.showToast(activity, "Vergi No Girilmemiş !");
         }
      }
   }
}
