/*
 * Accepts a record that is a child line (LINETYPE 2) whose PARENTLNREF equals the LOGICALREF of
 * the parent record given to the constructor.
 */
package app.ledger;

import app.core.ItemFilter;

public final class ParentLineFilter implements ItemFilter {
   public final Record parent;

   @Override
   public final boolean apply(Object item) {
      Record record = (Record)item;
      return record.getField("LINETYPE").getIntValue().equals(2) && record.getField("PARENTLNREF").getIntValue().equals(this.parent.getField("LOGICALREF").getIntValue());
   }

   public ParentLineFilter(Record parent) {
      this.parent = parent;
   }
}
