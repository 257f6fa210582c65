/*
 * Boxes one ListItem for storage in a section. SectionedList finds items by comparing the wrapped
 * reference with ==.
 */
package app.layout;

final class ItemWrapper {
    ListItem item;

    ItemWrapper(ListItem item) {
        this.item = item;
    }
}
