package app.core;

/** One unit of an item (ITMUNITA joined to UNITSETL) in LinesEntryActivity's unit spinner. */
public final class UnitEntry {
    public final Integer unitLineRef;
    public final String unitCode;
    public final Double convFact1;
    public final Double convFact2;

    public UnitEntry(Integer unitLineRef, String unitCode, Double convFact1, Double convFact2) {
        this.unitLineRef = unitLineRef;
        this.unitCode = unitCode;
        this.convFact1 = convFact1;
        this.convFact2 = convFact2;
    }

    /** The spinner shows the unit code. */
    @Override
    public String toString() {
        return unitCode;
    }
}
