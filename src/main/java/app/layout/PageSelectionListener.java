package app.layout;

/**
 * Told by SegPageView and SegUITableView (through SectionedListView.setOnItemListener) which
 * section and row became selected, and whether the user selected it.
 */
public interface PageSelectionListener {
    void onPageSelected(int section, int row, boolean fromUser);
}
