package app.table;

/**
 * One value of a QueryResult row. A null value reads as 0, 0.0 or "".
 */
public final class Cell {
    public final String name;
    public Object value;

    public Cell(String name) {
        this.name = name;
    }

    public final Object getValue() {
        return this.value;
    }

    public final Integer asInteger() {
        return this.value != null ? Integer.valueOf(((Number) this.value).intValue()) : 0;
    }

    public final Double asDouble() {
        return this.value != null ? Double.valueOf(((Number) this.value).doubleValue()) : 0.0;
    }

    public final String asString() {
        return this.value != null ? String.valueOf(this.value) : "";
    }
}
