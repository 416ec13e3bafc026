/*
 * A concrete field holding a name, a type code and a mutable value; setValue stores the value,
 * then notifies each registered listener with a RecordEvent. The typed getters cast the value and
 * return 0, 0.0 or an empty string for null. A field can also own a DocumentLines list, created on
 * first request with the field's name as the document type.
 */
package app.ledger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public final class SimpleField implements RecordField {
   public final String name;
   public ArrayList listeners;
   public Object value;
   public final Integer type;
   public DocumentLines lines;

   public SimpleField(String name, Serializable value, Integer type) {
      this.name = name;
      this.value = value;
      this.type = type;
   }

   @Override
   public final void addListener(RecordListener listener) {
      ArrayList listeners = this.listeners;
      // The listener list is created on the first registration; a field with no listeners skips
      // notification.
      if (listeners == null) {
         listeners = new ArrayList();
         this.listeners = listeners;
      }

      listeners.add(listener);
   }

   @Override
   public final Double getDoubleValue() {
      Object value = this.value;
      // The value must be a Double when set; null reads as 0.0.
      return value != null ? (Double)value : 0.0D;
   }

   @Override
   public final Integer getIntValue() {
      Object value = this.value;
      return value != null ? (Integer)value : 0;
   }

   @Override
   public final CardCollection getLines() {
      if (this.lines == null) {
         // The list is created on first call, so the field name must be a LedgerTable constant
         // name, as DocumentLines requires.
         this.lines = new DocumentLines(this.name);
      }

      return this.lines;
   }

   @Override
   public final String getName() {
      return this.name;
   }

   @Override
   public final String getStringValue() {
      Object value = this.value;
      return value != null ? (String)value : "";
   }

   @Override
   public final Integer getType() {
      return this.type;
   }

   @Override
   public final Object getValue() {
      return this.value;
   }

   @Override
   public final void setValue(Object value) {
      this.value = value;
      // The event carries the value just stored, and listeners run synchronously in registration
      // order.
      RecordEvent event = new RecordEvent(this, this.name, this.value);
      ArrayList listeners = this.listeners;
      if (listeners != null) {
         Iterator iterator = listeners.iterator();

         while(iterator.hasNext()) {
            ((RecordListener)iterator.next()).onRecordChanged(event);
         }
      }

   }
}
