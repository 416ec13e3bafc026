/*
 * After each click, sets the checkbox caption by its state: "Standart Raporlar" when checked,
 * "Kullanıcı Tanımlı Raporlar" when not.
 */
package app.ui;

import android.view.View;

import com.lanterex.mobile.Sorgulama;

public final class ReportTypeToggleListener implements View.OnClickListener {

  public final Sorgulama screen;

  public void onClick(View view) {
    Sorgulama screen = this.screen;
    String string = screen.reportTypeCheckBox.isChecked() ? "Standart Raporlar" : "Kullanıcı Tanımlı Raporlar";
    screen.reportTypeCheckBox.setText(string);
  }

  public ReportTypeToggleListener(Sorgulama screen) {
    this.screen = screen;
  }
}
