/*
 * Change notice that SimpleField.setValue sends, with the field as source plus its name and new
 * value.
 */
package app.ledger;

import java.util.EventObject;

public final class RecordEvent extends EventObject {
   public final String name;
   public final Object value;

   public RecordEvent(RecordField source, String name, Object value) {
      super(source);
      this.name = name;
      this.value = value;
   }
}
