/*
 * Holds one line's logical reference, name, code and note, fixed at construction, plus an enabled
 * flag and amount that stay assignable afterwards.
 */
package app.core;

public final class LineRecord {

    public final String name;
    public final String code;
    public final String note;

    public final Integer logicalRef;

    public Boolean enabled;

    public Double amount;

    public LineRecord(Integer logicalRef, String name, String code, Boolean enabled, Double amount, String note) {
        this.logicalRef = logicalRef;
        this.name = name;
        this.code = code;
        this.enabled = enabled;
        this.amount = amount;
        this.note = note;
    }
}
