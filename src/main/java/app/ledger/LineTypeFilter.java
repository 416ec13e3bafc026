/*
 * Accepts a record whose LINETYPE field is 0, 4 or 5, reading the field once per comparison.
 */
package app.ledger;

import app.core.ItemFilter;

public final class LineTypeFilter implements ItemFilter {
   @Override
   public final boolean apply(Object item) {
      Record record = (Record)item;
      return record.getField("LINETYPE").getIntValue().equals(0) || record.getField("LINETYPE").getIntValue().equals(4) || record.getField("LINETYPE").getIntValue().equals(5);
   }
}
