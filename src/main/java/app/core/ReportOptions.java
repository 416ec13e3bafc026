package app.core;

import java.util.ArrayList;
import java.util.Date;

public final class ReportOptions
{

    public boolean enabled;

    public Date date;

    public ReportOptions()
    {
        this.enabled = false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Date getDate() {
        return date;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public static ArrayList<CodeLabel> getMenuItems() {
        ArrayList<CodeLabel> menuItems = new ArrayList<>();
        menuItems.add(new CodeLabel(0, "Siparişler"));
        menuItems.add(new CodeLabel(1, "Kasa İşlemleri"));
        menuItems.add(new CodeLabel(2, "Cari Fişleri"));
        menuItems.add(new CodeLabel(3, "Çek/Senet Bordroları "));
        menuItems.add(new CodeLabel(4, "Faturalar"));
        menuItems.add(new CodeLabel(5, "İrsaliyeler/Talep/Sayım"));
        return menuItems;
    }
}
