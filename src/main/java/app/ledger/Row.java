package app.ledger;

import app.util.CollectionFilter;

import java.io.Serializable;
import java.util.ArrayList;

public final class Row implements Record {
   public final ArrayList fields = new ArrayList();
   public final ArrayList columns = new ArrayList();

   /**
    * Each Row starts with one null, type-0 field per LedgerTable, named by the table.
    */
   public Row() {
      LedgerTable[] codes = LedgerTable.values();
      int count = codes.length;

      for(int i = 0; i < count; ++i) {
         LedgerTable code = codes[i];
         this.columns.add(new SimpleField(code.name(), (Serializable)null, 0));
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
   public final RecordField getField(String name) {
      NameFilter filter = new NameFilter(name);
      RecordField field = (RecordField)CollectionFilter.findFirst(this.fields, filter);
      return field == null ? (RecordField)CollectionFilter.findFirst(this.columns, filter) : field;
   }

   public final ArrayList getColumns() {
      return this.columns;
   }
}
