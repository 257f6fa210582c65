/*
 * Declares a single query for whether an implementor is currently checked.
 */
package app.layout;

public interface Checkable {
   boolean isChecked();
}
