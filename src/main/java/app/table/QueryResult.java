package app.table;

import java.util.ArrayList;

/**
 * A row of a DocTable: one Cell per column, looked up by name. An unknown name gives null.
 */
public final class QueryResult {
    public final ArrayList<Cell> cells = new ArrayList<>();

    public final Cell getCell(String name) {
        for (Cell cell : this.cells) {
            if (cell.name.equals(name)) {
                return cell;
            }
        }
        return null;
    }
}
