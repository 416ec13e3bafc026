/*
 * Orders records by the Integer in their LOGICALREF field, ascending; nextLogicalRef uses it with
 * Collections.max to find the highest ref.
 */
package app.ledger;

import java.util.Comparator;

public final class LogicalRefComparator implements Comparator {
   @Override
   public final int compare(Object first, Object second) {
      Record left = (Record)first;
      Record right = (Record)second;
      return left.getField("LOGICALREF").getIntValue().compareTo(right.getField("LOGICALREF").getIntValue());
   }
}
