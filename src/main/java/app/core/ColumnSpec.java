package app.core;

/**
 * A report or list column: caption, field key, width, alignment and SQL type. Columns are
 * visible unless visible is set to 0.
 */
public final class ColumnSpec {
    public final String title;
    public final String key;
    public final Integer width;
    public final boolean alignRight;
    public final String type;
    public Integer visible = 1;

    public ColumnSpec(String title, String key, Integer width, boolean alignRight, String type) {
        this.title = title;
        this.key = key;
        this.width = width;
        this.alignRight = alignRight;
        this.type = type;
    }
}
