package app.ledger;

import androidx.activity.result.c_2;

import app.util.CollectionFilter;

import java.io.Serializable;
import java.util.ArrayList;

public final class Row implements Record {
   public final ArrayList fields = new ArrayList();
   public final ArrayList columns = new ArrayList();

   /**
    * Each Row starts with one null, type-0 field per entry of c_2._values(), named by c_2.q.
    */
   public Row() {
      int[] codes = c_2._values();
      int count = codes.length;

      for(int i = 0; i < count; ++i) {
         int code = codes[i];
         this.columns.add(new SimpleField(c_2.q(code), (Serializable)null, 0));
      }

   }

   /**
    * Duplicates are not checked. getField returns the first field with the given name.
    */
   @Override
   public final void addField(SimpleField field) {
      this.fields.add(field);
   }

   @Override
   public final ArrayList getFields() {
      return this.fields;
   }

   // Looks in the record's own fields first, then in the default columns
   @Override
   public final Field2 getField(String name) {
      NameFilter filter = new NameFilter(name);
      Field2 field = (Field2)CollectionFilter.findFirst(this.fields, filter);
      return field == null ? (Field2)CollectionFilter.findFirst(this.columns, filter) : field;
   }

   public final ArrayList getColumns() {
      return this.columns;
   }
}
