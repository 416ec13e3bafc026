package app.table;

/**
 * A column of a DocTable or of a local table. Type codes follow LocalDatabase.getColumns: 1
 * integer, 2 float, 3 text, 4 image.
 */
public final class Column {
    public final int type;
    public final String name;

    public Column(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public final String getName() {
        return this.name;
    }

    public final int getType() {
        return this.type;
    }
}
