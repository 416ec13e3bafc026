/*
 * A row of named fields, which can be added, listed, or looked up by name.
 */
package app.ledger;

import java.util.ArrayList;

public interface Record {
   void addField(SimpleField field);

   RecordField getField(String name);

   ArrayList getFields();
}
