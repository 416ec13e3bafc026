package app.table;

import java.util.ArrayList;

/**
 * An in-memory table: named columns and the rows added to it.
 */
public final class DocTable {
    public final String name;
    public final ArrayList<Column> columns = new ArrayList<>();
    public final ArrayList<QueryResult> rows = new ArrayList<>();

    public DocTable(String name) {
        this.name = name;
    }

    public final void addColumn(Column column) {
        this.columns.add(column);
    }

    /**
     * A row with an empty cell for each column. It is not added; addRow does that.
     */
    public final QueryResult newRow() {
        QueryResult row = new QueryResult();
        for (Column column : this.columns) {
            row.cells.add(new Cell(column.name));
        }
        return row;
    }

    public final void addRow(QueryResult row) {
        this.rows.add(row);
    }
}
