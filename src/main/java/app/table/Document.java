package app.table;

import java.util.ArrayList;

/**
 * A set of DocTables, looked up by name. An unknown name gives null.
 */
public final class Document {
    public final ArrayList<DocTable> tables = new ArrayList<>();

    public final DocTable getTable(String name) {
        for (DocTable table : this.tables) {
            if (table.name.equals(name)) {
                return table;
            }
        }
        return null;
    }
}
