package app.ledger;

/**
 * The child lines a field holds (RecordField.getLines). DocumentLines is the one kind.
 */
public interface CardCollection {
}
