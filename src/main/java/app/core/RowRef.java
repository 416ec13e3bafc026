package app.core;

/**
 * Mutable triple of a reference, its display text and a group number.
 */
public final class RowRef {
    public RowRef(Integer ref, String text, Integer group) {
        this.ref = ref;
        this.text = text;
        this.group = group;
    }

    public Integer ref;
    public String text;

    public Integer group;
}
