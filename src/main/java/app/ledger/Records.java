package app.ledger;

/**
 * Short forms for reading and copying record fields, used in long posting chains.
 */
public final class Records {
    private Records() {
    }

    public static double getDouble(Record record, String name) {
        return record.getField(name).getDoubleValue();
    }

    public static int getInt(Record record, String name) {
        return record.getField(name).getIntValue();
    }

    /**
     * The named field of row position - offset, e.g. (rows.length, 1) for the last row.
     */
    public static RecordField fieldAt(int position, int offset, DocumentLines lines, String name) {
        return lines.getRow(position - offset).getField(name);
    }

    /**
     * Sets target to the value of the source's named field and returns lines' row at index, so
     * copies can be chained.
     */
    public static Record copyField(Record source, String name, RecordField target, DocumentLines lines, Integer index) {
        target.setValue(source.getField(name).getValue());
        return lines.getRow(index);
    }

    /**
     * Sets the record's named field and returns lines' row at index, so sets can be chained.
     */
    public static Record setField(Record record, String name, Object value, DocumentLines lines, Integer index) {
        record.getField(name).setValue(value);
        return lines.getRow(index);
    }
}
