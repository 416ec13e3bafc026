/*
 * Save handler for the new-client form, which checks the input in order. An empty title shows a
 * toast, and an identity or tax number of the wrong length marks that field with an error. When
 * both numbers are empty, a toast asks for one. Once the input passes, the trimmed form fields,
 * most of them truncated, go into one JSON record, and an asynchronous customer-creation task
 * starts with a saved-callback attached.
 */
package app.ui;

import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lanterex.mobile.MyApplication;
import com.lanterex.mobile.NewClientActivity;
import com.lanterex.mobile.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class NewClientSaveListener implements View.OnClickListener {

    public final NewClientActivity activity;
    public final CheckBox isCompany;
    public final EditText tcNoField, taxNoField;

    public NewClientSaveListener(NewClientActivity activity, CheckBox isCompany, EditText tcNoField, EditText taxNoField) {
        this.activity = activity;
        this.isCompany = isCompany;
        this.tcNoField = tcNoField;
        this.taxNoField = taxNoField;
    }

    @Override
    public void onClick(View view) {
        int defaultValue = NewClientActivity.DEFAULT_VALUE;
        EditText cardName = activity.findViewById(R.id.etNewDefinition);
        String newName = StringHelper.textOf(cardName);
        EditText tax_nr = activity.findViewById(R.id.etNewTaxNr);
        String newTaxNr = StringHelper.textOf(tax_nr);
        EditText tc_no = activity.findViewById(R.id.etNewTcNo);
        String newTcNr = StringHelper.textOf(tc_no);
        if (newName.isEmpty()) {
            AppUtils.showToast(activity, "Cari Ünvan girilmeli !..");
        } else if (isCompany.isChecked() ? tcNoField.length() != 11 : taxNoField.length() != 10) {
            EditText field;
            String fieldName;
            if (isCompany.isChecked()) {
                field = tcNoField;
                fieldName = "T.C. Kimlik No 11 haneli olmalı!";
            } else {
                field = taxNoField;
                fieldName = "Vergi No 10 haneli olmalı!";
            }
            field.setError(fieldName);
        } else if (!newTaxNr.isEmpty() || !newTcNr.isEmpty()) {
            EditText et = activity.findViewById(R.id.etNewAddr1);
            String newAddr1 = StringHelper.textOf(et);
            et = activity.findViewById(R.id.etNewAddr2);
            String newAddr2 = StringHelper.textOf(et);
            et = activity.findViewById(R.id.etNewTel1);
            String newTel1 = StringHelper.textOf(et);
            et = activity.findViewById(R.id.etNewMeal);
            String newMeal = StringHelper.textOf(et);
            et = activity.findViewById(R.id.etNewTaxOffice);
            String newTaxOffice = StringHelper.textOf(et);
            et = activity.findViewById(R.id.etNewTown);
            String newTown = StringHelper.textOf(et);
            et = activity.findViewById(R.id.etNewCity);
            String newCity = StringHelper.textOf(et);
            et = activity.findViewById(R.id.etNewSpecode);
            String newSpecode = StringHelper.textOf(et);
            et = activity.findViewById(R.id.etNewCyphcode);
            String newCyphcode = StringHelper.textOf(et);
            et = activity.findViewById(R.id.etnewName);
            String Name = StringHelper.textOf(et);
            et = activity.findViewById(R.id.etnewSurname);
            String Surname = StringHelper.textOf(et);
            // The callback receives the array and the task its only element, so both refer to the
            // same JSONObject.
            JSONObject[] obj = new JSONObject[1];
            obj[0] = new JSONObject();
            try {
                obj[0].put("MACHINE_ID", MyApplication.machineId);
                obj[0].put("ACTIVE", 0);
                obj[0].put("CARDTYPE", 3);
                // A value is cut only when it is longer than the limit plus one, and then to the
                // limit. For example, a 201-character title stays whole, while a 202-character
                // title becomes its first 200 characters.
                obj[0].put("DEFINITION_", newName.length() > 201 ? newName.substring(0, 200) : newName);
                obj[0].put("ADDR1", newAddr1.length() > 201 ? newAddr1.substring(0, 200) : newAddr1);
                obj[0].put("ADDR2", newAddr2.length() > 201 ? newAddr2.substring(0, 200) : newAddr2);
                obj[0].put("TELNRS1", newTel1.length() > 51 ? newTel1.substring(0, 50) : newTel1);
                obj[0].put("EMAILADDR", newMeal.length() > 251 ? newMeal.substring(0, 250) : newMeal);
                obj[0].put("TAXOFFICE", newTaxOffice.length() > 31 ? newTaxOffice.substring(0, 30) : newTaxOffice);
                obj[0].put("TAXNR", newTaxNr.length() > 51 ? newTaxNr.substring(0, 50) : newTaxNr);
                obj[0].put("CITY", newCity.length() > 21 ? newCity.substring(0, 20) : newCity);
                obj[0].put("TCKNO", newTcNr.length() > 21 ? newTcNr.substring(0, 20) : newTcNr);
                // ISPERSCOMP is 1 whenever an identity number was entered, whatever the checkbox
                // says.
                obj[0].put("ISPERSCOMP", !newTcNr.isEmpty() ? 1 : 0);
                obj[0].put("CYPHCODE", newCyphcode.length() > 11 ? newCyphcode.substring(0, 10) : newCyphcode);
                // equals(1) compares against an Integer, so it holds only for an Integer clientId
                // of 1. That case sets both flags to 1 and copies clientNote and lastSearch into
                // the label fields; otherwise the flags are 0 and the labels are empty.
                if (activity.clientId.equals(1)) {
                    obj[0].put("PROFILEID", 1);
                    obj[0].put("ACCEPTEINV", 1);
                    obj[0].put("POSTLABELCODE", activity.clientNote);
                    obj[0].put("SENDERLABELCODE", activity.lastSearch);
                } else {
                    obj[0].put("PROFILEID", 0);
                    obj[0].put("ACCEPTEINV", 0);
                    obj[0].put("POSTLABELCODE", "");
                    obj[0].put("SENDERLABELCODE", "");
                }
                obj[0].put("SPECODE", newSpecode.length() > 11 ? newSpecode.substring(0, 10) : newSpecode);
                obj[0].put("SPECODE2", "");
                obj[0].put("SPECODE5", "");
                obj[0].put("NAME", Name.length() > 51 ? Name.substring(0, 50) : Name);
                obj[0].put("SURNAME", Surname.length() > 51 ? Surname.substring(0, 50) : Surname);
                obj[0].put("COUNTRY", "TÜRKİYE");
                obj[0].put("COUNTRYCODE", "TR");
                // TOWN is the only typed field sent without a length cap.
                obj[0].put("TOWN", newTown);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The task is an inner class of the activity, hence the activity.new form; its
            // callback is assigned after execution starts.
            NewClientActivity.CreateCustomerTask task = activity.new CreateCustomerTask(obj[0]);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            task.callback = new NewClientActivity.CustomerSavedCallback(activity, obj);
        } else {
            AppUtils.showToast(activity, "Tc No veya Vergi No dan biri girilmeli !..");
        }
    }
}
