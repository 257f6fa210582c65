/*
 * One section: an optional header item plus its rows as wrappers. SectionedList gives a null
 * header no slot.
 */
package app.layout;

import java.util.Vector;

public final class ItemSection {
    ListItem header;
    Vector<ItemWrapper> items;

    ItemSection() {
    }

    ItemSection(ListItem header) {
        this.header = header;
    }
}
