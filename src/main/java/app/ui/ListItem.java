/*
 * Serializable list entry pairing a fixed integer code with a changeable label and selected and
 * active flags that start false.
 */
package app.ui;

import java.io.Serializable;

public final class ListItem implements Serializable {
    public final int code;
    public String label;
    public boolean selected;
    public boolean active;

    public ListItem(int code, String label) {
        this.code = code;
        this.label = label;
    }
}
