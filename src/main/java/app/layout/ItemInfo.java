/*
 * Mutable holder pairing a label and visibility flag with a style reference.
 */
package app.layout;

public final class ItemInfo {
   public String label;
   public boolean isVisible;
   public com.solvavo.api.ui.ViewStyle itemRef;

   public ItemInfo() {
      this.label = null;
   }
}
