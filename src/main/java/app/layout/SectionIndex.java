/*
 * Maps between flat list positions and the items of a vector of sections, each made of an optional
 * header, a row vector and an optional footer. When hasHeaders is set, each section occupies its
 * header, then its rows, then its footer in flat order; otherwise only rows count. getItem,
 * locateRowIndex, getFlatPosition and indexOfItem convert in both directions over this layout, and
 * moveItem reorders rows through the private row helpers. Every method reads the same sections
 * vector given to the constructor, so each section's rows must be non-null before any lookup.
 */
package app.layout;

import com.solvavo.vm.LuaTable;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

public final class SectionIndex {
   private static final Boolean TRUE = Boolean.valueOf(true);
   private static final Boolean FALSE = Boolean.valueOf(false);
   public com.solvavo.api.ui.ViewStyle firstItem;
   public com.solvavo.api.ui.ViewStyle secondItem;
   public com.solvavo.api.ui.ViewStyle thirdItem;
   public com.solvavo.api.ui.ViewStyle fourthItem;
   /**
    * Cached by updateItemCount; computeItemCount returns the same total without storing it.
    */
   private int itemCount = 0;
   /**
    * Switches the position methods between counting headers and footers as items and counting rows
    * only.
    */
   public boolean hasHeaders = false;
   public boolean hasFooters = false;
   public boolean hasSelection = false;
   public int selectedIndex = -1;
   public int focusedIndex = -1;
   public ItemState selectedItem = null;
   public LuaTable dataTable = null;
   public LuaTable metaTable = null;
   public int baseOffset = 0;
   public int startOffset;
   public int layout;
   public int defaultLayout;
   private Vector<Section> sections;
   public LinkedHashMap<Integer, Object> indexMap;

   public SectionIndex(Vector<Section> sections) {
      // Field initializers run before this body, so startOffset takes baseOffset's initial 0.
      this.startOffset = this.baseOffset;
      this.layout = 1;
      this.defaultLayout = 1;
      // The caller's vector is kept as is, so later changes to it show through every lookup.
      this.sections = sections;
      this.indexMap = new LinkedHashMap<>();
   }

   public final void applyLayoutTo(com.solvavo.api.ui.ContainerWidget widget) {
      // Layout 1 fills the width and 2 fills the height; any other value changes nothing.
      if (this.layout == 1) {
         widget.setTable("width", "100%");
      } else if (this.layout == 2) {
         widget.setTable("height", "100%");
      }
   }

   private int countHeaders() {
      int count = 0;
      int size = sections.size();
      for (int index = 0; index < size; ++index) {
         if (sections.get(index).header != null) {
            ++count;
         }
      }
      return count;
   }

   private int countFooters() {
      int count = 0;
      int size = sections.size();
      for (int index = 0; index < size; ++index) {
         if (sections.get(index).footer != null) {
            ++count;
         }
      }
      return count;
   }

   /**
    * Headers and footers are added only when hasHeaders is set; hasFooters is not read. Rows of 3
    * and 2, with two headers and one footer, give 8 with headers and 5 without.
    */
   public final int updateItemCount() {
      int total = 0;
      int size = sections.size();
      for (int index = 0; index < size; ++index) {
         total = sections.get(index).rows.size() + total;
      }
      itemCount = hasHeaders ? total + countHeaders() + countFooters() : total;
      return itemCount;
   }

   /**
    * Returns the flat position of a row, or of the section's header when rowIndex is -1. It
    * returns -1 when the section index is out of range or a header is asked for where none exists.
    * Earlier sections always add their header and footer, whatever hasHeaders says. With sections
    * [header, 3 rows, footer] and [header, 2 rows], (1, 1) gives 5 + 1 + 1 = 7 and (1, -1) gives
    * 5.
    */
   public final int getFlatPosition(int sectionIndex, int rowIndex) {
      int size = sections.size();
      int position = -1;
      if (size > 0 && sectionIndex >= 0 && sectionIndex < sections.size()) {
         position = 0;
         for (int index = 0; index < size; ++index) {
            Section section = sections.get(index);
            int rowCount = section.rows.size();
            if (index != sectionIndex) {
               position += rowCount + (section.header != null ? 1 : 0) + (section.footer != null ? 1 : 0);
               continue;
            }

            // A rowIndex at or past the row count takes neither branch and leaves the section's
            // first position.
            if (rowIndex != -1 && rowIndex < rowCount) {
               position += rowIndex + (section.header == null ? 0 : 1);
            } else if (rowIndex == -1 && section.header == null) {
               // a header position was asked for, but the section has none
               position = -1;
            }
            break;
         }

         // A rowIndex below -1 can push the sum negative, and that result folds into -1.
         if (position < 0) {
            position = -1;
         }
      }

      return position;
   }

   /**
    * Same total as updateItemCount, but it leaves the cached itemCount untouched.
    */
   public final int computeItemCount() {
      int total = 0;
      int size = sections.size();
      for (int index = 0; index < size; ++index) {
         total += sections.get(index).rows.size();
      }

      return hasHeaders ? total + countHeaders() + countFooters() : total;
   }

   /**
    * Each section spans its header, rows and footer. The local offset picks the header at 0 and
    * the footer at the last slot; otherwise it picks the row, shifted by one when a header exists.
    * In the example sections above, position 7 skips 5, leaves 2, and returns the second row of
    * section 1.
    */
   private ItemState getItemAt(int position) {
      if (hasHeaders) {
         int size = sections.size();

         for (int index = 0; index < size; ++index) {
            Section section = sections.get(index);
            Vector<Row> rows = section.rows;
            int count = rows.size() + (section.header != null ? 1 : 0) + (section.footer != null ? 1 : 0);
            if (position < count) {
               if (position == 0 && section.header != null) {
                  return section.header;
               }

               if (position == count - 1 && section.footer != null) {
                  return section.footer;
               }

               return rows.get(position - (section.header != null ? 1 : 0)).item;
            }

            position -= count;
         }

         return null;
      }

      // Without headers only rows are counted, and sections are walked until the offset fits.
      ItemState item = null;
      int size = sections.size();
      for (int index = 0; index < size; ++index) {
         Vector<Row> rows = sections.get(index).rows;
         if (position < rows.size()) {
            item = rows.get(position).item;
            break;
         }

         position -= rows.size();
      }

      return item;
   }

   /**
    * Bounds are checked against computeItemCount before the walk, so past-the-end positions give
    * null.
    */
   public final ItemState getItem(int position) {
      if (position < 0) {
         return null;
      } else {
         int count = this.computeItemCount();
         if (position < 0 || position >= count) {
            return null;
         } else {
            return getItemAt(position);
         }
      }
   }

   /**
    * Returns the item's stored rowIndex, or 0 for an out-of-range position or a null item, so a 0
    * cannot tell a miss from a real first row.
    */
   public final int getItemRowIndex(int position) {
      int count = this.computeItemCount();
      if (position < 0 || position >= count) {
         return 0;
      } else {
         ItemState item = this.getItemAt(position);
         return item == null ? 0 : item.rowIndex;
      }
   }

   /**
    * Counts rows only, skipping headers and footers even when hasHeaders is set. It returns the
    * section and the offset within it, or null when the position is past every row or there are no
    * sections. Rows of 3 and 2 with position 4 give {1, 1} with headers and {0, 1} without.
    */
   public final int[] locateItem(int position) {
      if (position < 0) {
         return null;
      }

      int lastSection = sections.size() - 1;
      Iterator<Section> iterator = sections.iterator();
      int sectionIndex = 0;
      boolean found = false;

      while (iterator.hasNext()) {
         int rowCount = iterator.next().rows.size();
         if (position < rowCount) {
            found = true;
            break;
         }

         position -= rowCount;
         // Stops as soon as the position lands exactly at the end of the last section, which
         // yields null.
         if (position == 0 && sectionIndex == lastSection) {
            break;
         }

         // without headers everything is reported against the first section
         if (hasHeaders) {
            ++sectionIndex;
         }
      }

      return found ? new int[] {sectionIndex, position} : null;
   }

   public final int[] locateRowIndex(int position) {
      if (this.sections != null && !this.sections.isEmpty()) {
         int offset = position;
         if (offset < 0) {
            return null;
         } else if (!hasHeaders) {
            // Without headers only the first section's rows are addressable.
            return offset < sections.get(0).rows.size() ? new int[]{0, offset} : null;
         } else {
            int size = sections.size();

            for (int index = 0; index < size; ++index) {
               Section section = sections.get(index);
               int count = section.rows.size() + (section.header != null ? 1 : 0) + (section.footer != null ? 1 : 0);
               // A footer comes back with a row index equal to the section's row count: a header,
               // 3 rows and a footer at local offset 4 give {index, 3}.
               if (offset < count) {
                  // a row index of -1 stands for the section header
                  return section.header == null ? new int[]{index, offset} : (offset == 0 ? new int[]{index, -1} : new int[]{index, offset - 1});
               }

               offset -= count;
            }

            return null;
         }
      } else {
         return null;
      }
   }

   /**
    * Matches by reference, not equals. With headers it returns a header's position or a row's
    * position, using the same layout as getItemAt; footers are never compared, so a footer yields
    * -1. Without headers only the first section is searched, and that section must exist.
    */
   public final int indexOfItem(ItemState item) {
      if (item == null) {
         return -1;
      }

      int position;
      if (this.hasHeaders) {
         if (this.sections != null) {
            int size = this.sections.size();
            position = 0;
            boolean found = false;

            for (int index = 0; index < size; ++index) {
               Section section = this.sections.get(index);
               if (section.header == item) {
                  found = true;
                  break;
               }

               Vector<Row> rows = section.rows;
               int rowPosition = indexOfInRows(rows, item);
               if (rowPosition != -1) {
                  position += rowPosition + (section.header == null ? 0 : 1);
                  found = true;
                  break;
               }

               position += rows.size() + (section.header == null ? 0 : 1) + (section.footer == null ? 0 : 1);
            }

            // A miss refreshes the cached itemCount before returning -1.
            if (!found) {
               updateItemCount();
               position = -1;
            }
         } else {
            position = -1;
         }
      } else if (this.sections != null) {
         position = indexOfInRows(this.sections.get(0).rows, item);
      } else {
         position = -1;
      }

      return position;
   }

   /**
    * Reference search that returns the first matching row, or -1 for a null or absent item.
    */
   public static int indexOfInRows(Vector<Row> rows, ItemState item) {
      if (item == null) {
         return -1;
      } else {
         int found = -1;
         int size = rows.size();

         for (int index = 0; index < size; ++index) {
            if (rows.get(index).item == item) {
               found = index;
               break;
            }
         }

         return found;
      }
   }

   /**
    * from and to are {section, row} pairs. Two rows of one section are swapped in place through
    * two replacements, so [A, B, C] with rows 0 and 2 becomes [C, B, A]. Otherwise the source row
    * is removed and prepended to the target section, and to[1] is ignored.
    */
   public final void moveItem(int[] from, int[] to) {
      Row fromRow = this.getRowAt(from[0], from[1]);
      Row toRow = this.getRowAt(to[0], to[1]);
      if (from[0] == to[0] && from[1] >= 0 && to[1] >= 0) {
         this.insertRow(sections.get(from[0]).rows, from[1], toRow, true, -1);
         this.insertRow(sections.get(to[0]).rows, to[1], fromRow, true, -1);
      } else {
         int insertMode = 1;
         // In the same section with a negative row index, the row is appended to the previous
         // section instead, and to[0] is decremented in the caller's array. Section 0 has no
         // previous section, so nothing moves there. From {2, 1} to {2, -1} appends row 1 of
         // section 2 to section 1.
         if (from[0] == to[0]) {
            if (to[0] == 0) {
               return;
            }

            insertMode = 0;
            to[0]--;
         }

         // A negative source row index, a header position, yields no row, so nothing moves.
         if (fromRow == null) {
            return;
         }

         this.removeRowAt(sections.get(from[0]).rows, from[1]);
         this.insertRow(sections.get(to[0]).rows, to[1], fromRow, false, insertMode);
      }

   }

   /**
    * Returns null for negative indices or a missing or empty row vector; an index past the end
    * throws from Vector.get.
    */
   private Row getRowAt(int sectionIndex, int rowIndex) {
      Row row = null;
      if (sectionIndex >= 0 && rowIndex >= 0) {
         Section section = this.sections.get(sectionIndex);
         if (section.rows != null && section.rows.size() > 0) {
            return section.rows.get(rowIndex);
         }
      } else {
         row = null;
      }

      return row;
   }

   // replace puts the row at the given index; otherwise insertMode 0 appends and 1 prepends
   private void insertRow(Vector<Row> rows, int index, Row row, boolean replace, int insertMode) {
      // Removing first keeps the length unchanged, so the new row lands where the old one was. A
      // negative or past-the-end index skips the removal and appends.
      if (replace) {
         removeRowAt(rows, index);
         if (index >= 0 && index <= rows.size()) {
            rows.add(index, row);
         } else {
            rows.add(row);
         }
      } else if (insertMode == 0) {
         rows.add(rows.size(), row);
      } else if (insertMode == 1) {
         rows.add(0, row);
      }

   }

   /**
    * Out-of-range indices are ignored rather than thrown.
    */
   private static void removeRowAt(Vector<Row> rows, int index) {
      if (index < 0 || index > rows.size() - 1) {
         return;
      }

      rows.remove(index);
   }

}
