/*
 * A named, typed record value with typed getters, its own lines, and listeners for changes.
 */
package app.ledger;

public interface RecordField {
   void addListener(RecordListener listener);

   Double getDoubleValue();

   Integer getIntValue();

   CardCollection getLines();

   String getName();

   String getStringValue();

   Integer getType();

   Object getValue();

   void setValue(Object value);
}
