package app.ledger;

/**
 * The child lines a field holds (Field2.getLines). DocumentLines is the one kind.
 */
public interface CardCollection {
}
