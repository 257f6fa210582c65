package app.layout;

import java.util.Vector;

/**
 * One section: an optional header item and its row wrappers.
 */
public final class Section2 {
    ListItem header;
    Vector<ItemWrapper> items;

    Section2() {
    }

    Section2(ListItem header) {
        this.header = header;
    }
}
