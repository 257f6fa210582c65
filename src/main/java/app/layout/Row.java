/*
 * Wraps a single ItemState so it can sit in a section's row vector.
 */
package app.layout;

public final class Row {
   public ItemState item;

   public Row(ItemState item) {
      this.item = item;
   }
}
