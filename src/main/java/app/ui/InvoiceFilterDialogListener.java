/*
 * Rebuilds the activity's drivers list from two groups of four text fields (begin and end) when
 * the dialog is clicked. Each group becomes one DriverInfo, and only if at least one of its four
 * fields has text, so the list ends with zero, one or two entries, with begin before end. The
 * clicked button index is not consulted.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.lanterex.mobile.InvoiceCheckActivity;

import java.util.ArrayList;

public final class InvoiceFilterDialogListener implements DialogInterface.OnClickListener {

  public final InvoiceCheckActivity activity;
  public final EditText beginCode;
  public final EditText beginName;
  public final EditText beginCity;
  public final EditText beginPhone;
  public final EditText endCode;
  public final EditText endName;
  public final EditText endCity;
  public final EditText endPhone;

  public void onClick(DialogInterface dialogInterface, int which) {
    int i = InvoiceCheckActivity.NONE;
    // A new list replaces the old one on every click rather than appending, e.g. with all eight
    // fields blank the activity ends with an empty list.
    this.activity.drivers = new ArrayList();

    String beginCodeText = StringHelper.textOf(this.beginCode);
    String beginNameText = StringHelper.textOf(this.beginName);
    String beginCityText = StringHelper.textOf(this.beginCity);
    String beginPhoneText = StringHelper.textOf(this.beginPhone);

    String endCodeText = StringHelper.textOf(this.endCode);
    String endNameText = StringHelper.textOf(this.endName);
    String endCityText = StringHelper.textOf(this.endCity);
    String endPhoneText = StringHelper.textOf(this.endPhone);
    
    // For example, if only the begin city holds text, one DriverInfo is still added, carrying that
    // city and the other three strings as read.
    if ((!beginCodeText.isEmpty()) || (!beginNameText.isEmpty())
            || (!beginCityText.isEmpty()) || (!beginPhoneText.isEmpty())) {

          InvoiceCheckActivity.DriverInfo driver = new InvoiceCheckActivity.DriverInfo(beginCodeText, beginNameText,
                  beginCityText, beginPhoneText);

      this.activity.drivers.add(driver);
    }

    // The end group is checked after the begin group, so when both are filled its entry is the
    // second element.
    if ((!endCodeText.isEmpty()) || (!endNameText.isEmpty())
            || (!endCityText.isEmpty()) || (!endPhoneText.isEmpty())) {

      InvoiceCheckActivity.DriverInfo driver2 = new InvoiceCheckActivity.DriverInfo(endCodeText, endNameText, endCityText, endPhoneText);
      this.activity.drivers.add(driver2);
    }
  }

  /**
   * Only the field references are stored; their text is read when the click happens, not at
   * construction.
   */
  public InvoiceFilterDialogListener(InvoiceCheckActivity activity, EditText beginCode, EditText beginName, EditText beginCity, EditText beginPhone, EditText endCode, EditText endName, EditText endCity, EditText endPhone) {
    this.activity = activity;
    this.beginCode = beginCode;
    this.beginName = beginName;
    this.beginCity = beginCity;
    this.beginPhone = beginPhone;
    this.endCode = endCode;
    this.endName = endName;
    this.endCity = endCity;
    this.endPhone = endPhone;
  }
}
