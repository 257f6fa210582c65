/*
 * Groups an optional header and footer around a row vector; neither constructor creates the
 * vector.
 */
package app.layout;

import java.util.Vector;

public final class Section {

   public ItemState header;
   public Vector<Row> rows;
   public ItemState footer;

   public Section() {
   }

   public Section(ItemState header) {
      this.header = header;
   }
}
