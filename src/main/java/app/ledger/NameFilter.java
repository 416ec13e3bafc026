/*
 * Matches a RecordField whose name equals the given name exactly; Row.getField uses it to look up
 * fields.
 */
package app.ledger;

import app.core.ItemFilter;

public final class NameFilter implements ItemFilter {
   public final String name;

   @Override
   public final boolean apply(Object item) {
      return ((RecordField)item).getName().equals(this.name);
   }

   public NameFilter(String name) {
      this.name = name;
   }
}
