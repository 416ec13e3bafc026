/*
 * Accepts a record only when its LINETYPE field is 2 and its GLOBTRANS field is 1; any other pair
 * is rejected.
 */
package app.ledger;

import app.core.ItemFilter;

public final class GlobalTransFilter implements ItemFilter {
   @Override
   public final boolean apply(Object item) {
      Record record = (Record)item;
      if (record.getField("LINETYPE").getIntValue().equals(2)) {
         Integer globalTrans = record.getField("GLOBTRANS").getIntValue();
         boolean matches = true;
         if (globalTrans.equals(1)) {
            return matches;
         }
      }

      return false;
   }
}
