/*
 * Holds the editable line rows of one document type as a Record array, plus a list of removed
 * rows. Each inserted row gets one field per column read for that table, and its LOGICALREF is set
 * to the next free reference. For STLINE and ORFLINE documents, a single listener watches every
 * inserted row's LINETYPE and GLOBTRANS fields. A LINETYPE 0 row becomes the current header. A
 * LINETYPE 2 row with GLOBTRANS 0 gets that header's LOGICALREF as its PARENTLNREF.
 */
package app.ledger;

import app.table.Column;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

public final class DocumentLines implements CardCollection {
   // Once both LINETYPE and GLOBTRANS are set, child lines get linked to the last header line
   public final RecordListener listener = new RecordListener() {
      @Override
      public final void onRecordChanged(RecordEvent event) {
         if (event.name.equals("LINETYPE")) {
            DocumentLines.this.lineType = (Integer)event.value;
         }

         if (event.name.equals("GLOBTRANS")) {
            DocumentLines.this.globalTrans = (Integer)event.value;
         }

         // lineType and globalTrans live on DocumentLines, not on a row, so one listener instance
         // serves every watched field; -1 means that value of the current pair has not arrived.
         int lineType = DocumentLines.this.lineType;
         if (lineType != -1) {
            int globalTrans = DocumentLines.this.globalTrans;
            if (globalTrans != -1) {
               // Example: headerRef is 5, then LINETYPE 2 and GLOBTRANS 0 are set; the second
               // event writes 5 into PARENTLNREF of the last row in the array.
               if (lineType == 2 && globalTrans == 0) {
                  DocumentLines lines = DocumentLines.this;
                  Record[] rows = lines.rows;
                  rows[rows.length - 1].getField("PARENTLNREF").setValue(DocumentLines.this.headerRef);
               }

               // The pair is cleared after every complete pair, whatever its values, so the next
               // row starts fresh.
               DocumentLines.this.lineType = -1;
               DocumentLines.this.globalTrans = -1;
            }
         }

         // This runs after the reset, so headerRef is captured only while GLOBTRANS of the pair is
         // still unset, that is when LINETYPE 0 arrives first; it reads LOGICALREF of the last
         // row.
         if (DocumentLines.this.lineType == 0) {
            DocumentLines lines = DocumentLines.this;
            Record[] rows = lines.rows;
            lines.headerRef = Records.getInt(rows[rows.length - 1], "LOGICALREF");
         }

      }
   };
   /**
    * LOGICALREF of the latest header line seen; 0 until one is.
    */
   public int headerRef = 0;
   /**
    * -1 marks that value as not yet received for the current pair.
    */
   public int lineType = -1;
   public int globalTrans = -1;
   public String documentType = null;
   public Record[] rows = new Row[0];
   /**
    * Column list from LocalDatabase.getColumns, which appends RECORDSTATUS; every inserted row
    * gets one field per entry.
    */
   public ArrayList columnDefs = null;
   /**
    * Rows passed to remove, returned by getDeleted.
    */
   public final ArrayList deleted = new ArrayList();

   public DocumentLines(String documentType) {
      this.documentType = documentType;
      // LedgerTable.valueOf throws IllegalArgumentException when documentType is not one of its
      // constant names.
      this.columnDefs = DbHolder.instance.getColumns(LedgerTable.valueOf(documentType).name());
   }

   public final void addRow() {
      // A null position appends the row at the end.
      this.insertRow((Integer)null);
   }

   /**
    * The first loop finds the first row whose LOGICALREF equals logicalRef. The second finds that
    * row's index by equals and returns it, or -1.
    */
   public final Integer indexOfRef(Integer logicalRef) {
      Record[] rows = this.rows;
      int count = rows.length;
      int position = 0;

      int result;
      Record match;
      while(true) {
         if (position >= count) {
            match = null;
            break;
         }

         match = rows[position];
         if (match.getField("LOGICALREF").getIntValue().equals(logicalRef)) {
            break;
         }

         ++position;
      }

      position = 0;

      while(true) {
         result = position;
         if (position >= this.rows.length) {
            result = -1;
            break;
         }

         if (match.equals(this.rows[position])) {
            break;
         }

         ++position;
      }

      return result;
   }

   public final Record getRow(Integer index) {
      return this.rows[index.intValue()];
   }

   public final Record[] getRows() {
      return this.rows;
   }

   public final int getRowCount() {
      return this.rows.length;
   }

   /**
    * position is 1-based: the new row goes to index position - 1 and later rows shift up by one;
    * null appends. Example: rows [a, b, c] with position 2 become [a, new, b, c].
    */
   public final void insertRow(Integer position) {
      Record[] rows = this.rows;
      if (position == null) {
         Record[] grown = Arrays.copyOf(rows, rows.length + 1);
         this.rows = grown;
         grown[grown.length - 1] = new Row();
      } else {
         Row newRow = new Row();
         int target = position;
         Record[] shifted = new Row[rows.length + 1];

         for(int i = 0; i < rows.length + 1; ++i) {
            int slot = target - 1;
            if (i < slot) {
               shifted[i] = rows[i];
            } else if (i == slot) {
               shifted[i] = newRow;
            } else {
               shifted[i] = rows[i - 1];
            }
         }

         this.rows = shifted;
      }

      // Index of the row just inserted, either position - 1 or the last index.
      int rowIndex = (position != null ? position.intValue() : this.rows.length) - 1;

      for (Column column : (ArrayList<Column>) this.columnDefs) {
         Record row = this.rows[rowIndex];
         RecordField watched = null;
         // Every field starts null with the column's type code; LOGICALREF is then filled at once.
         row.addField(new SimpleField(column.name, null, column.type));
         String name = column.name;
         if ("LOGICALREF".equals(name)) {
            // The new row is already in rows with a null LOGICALREF, read as 0, so the result is
            // the largest existing ref + 1.
            this.rows[rowIndex].getField("LOGICALREF").setValue(this.nextLogicalRef());
         }

         // Only STLINE and ORFLINE documents attach the parent-link listener, and only to the
         // LINETYPE and GLOBTRANS fields, found by name on the last row of the array.
         if (Arrays.asList("STLINE", "ORFLINE").contains(this.documentType) && ("LINETYPE".equals(name) || "GLOBTRANS".equals(name))) {
            Record[] current = this.rows;
            Iterator iterator = current[current.length - 1].getFields().iterator();

            while(iterator.hasNext()) {
               Object candidate = iterator.next();
               if (((RecordField)candidate).getName().equals(name)) {
                  watched = (RecordField)candidate;
                  break;
               }
            }

            watched.addListener(this.listener);
         }
      }

   }

   /**
    * Looks among rows with LINETYPE 2 whose PARENTLNREF equals parentRef and takes the one with
    * the largest LOGICALREF. Returns that row's array index, or null when no such child exists.
    */
   public final Integer lastChildIndex(Integer parentRef) {
      Record[] rows = this.rows;
      ArrayList children = new ArrayList();
      int index = 0;

      for (Record record : rows) {
         boolean isChild;
         if (Records.getInt(record, "LINETYPE") == 2 && record.getField("PARENTLNREF").getIntValue().equals(parentRef)) {
            isChild = true;
         } else {
            isChild = false;
         }

         if (isChild) {
            children.add(record);
         }
      }

      if (children.size() != 0) {
         Record last = (Record)Collections.max(children, new RecordRefComparator());
         Record[] current = this.rows;

         while(true) {
            if (index >= current.length) {
               index = -1;
               break;
            }

            if (last.equals(current[index])) {
               break;
            }

            ++index;
         }

         return index;
      } else {
         return null;
      }
   }

   /**
    * Largest LOGICALREF plus 1, or 1 for an empty array; a null value reads as 0. Example: refs 3
    * and 7 plus a new null one give 8.
    */
   public final int nextLogicalRef() {
      Record[] rows = this.rows;
      return rows.length != 0 ? ((Record)Collections.max(Arrays.asList(rows), new LogicalRefComparator())).getField("LOGICALREF").getIntValue() + 1 : 1;
   }

   public final ArrayList getDeleted() {
      return this.deleted;
   }

   /**
    * Drops every element that is the same reference as record, compacting in place and then
    * trimming. record is added to deleted once, even when it was not found.
    */
   public final void remove(Record record) {
      Record[] rows = this.rows;
      int kept = 0;

      for(int i = 0; i < rows.length; ++i) {
         Record current = rows[i];
         if (current != record) {
            rows[kept] = current;
            ++kept;
         }
      }

      this.rows = Arrays.copyOf(rows, kept);
      this.deleted.add(record);
   }
}
