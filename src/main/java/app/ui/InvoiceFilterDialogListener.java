package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.activity.result.c_2;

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
    this.activity.drivers = new ArrayList();

    String beginCodeText = c_2.h(this.beginCode);
    String beginNameText = c_2.h(this.beginName);
    String beginCityText = c_2.h(this.beginCity);
    String beginPhoneText = c_2.h(this.beginPhone);

    String endCodeText = c_2.h(this.endCode);
    String endNameText = c_2.h(this.endName);
    String endCityText = c_2.h(this.endCity);
    String endPhoneText = c_2.h(this.endPhone);
    
    if ((!beginCodeText.isEmpty()) || (!beginNameText.isEmpty())
            || (!beginCityText.isEmpty()) || (!beginPhoneText.isEmpty())) {

          InvoiceCheckActivity.DriverInfo driver = new InvoiceCheckActivity.DriverInfo(beginCodeText, beginNameText,
                  beginCityText, beginPhoneText);

      this.activity.drivers.add(driver);
    }

    if ((!endCodeText.isEmpty()) || (!endNameText.isEmpty())
            || (!endCityText.isEmpty()) || (!endPhoneText.isEmpty())) {

      InvoiceCheckActivity.DriverInfo driver2 = new InvoiceCheckActivity.DriverInfo(endCodeText, endNameText, endCityText, endPhoneText);
      this.activity.drivers.add(driver2);
    }
  }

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
