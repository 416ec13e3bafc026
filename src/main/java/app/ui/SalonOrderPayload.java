package app.ui;

import java.io.Serializable;
import java.util.ArrayList;

/** A salon with its desks, as /api/restaurant/salonsanddesks lists them; title is its name. */
public final class SalonOrderPayload implements Serializable {
    public final int salonId;
    public final String title;
    public final ArrayList<ListItem> desks;

    public SalonOrderPayload(int salonId, String title, ArrayList<ListItem> desks) {
        this.salonId = salonId;
        this.title = title;
        this.desks = desks;
    }
}
