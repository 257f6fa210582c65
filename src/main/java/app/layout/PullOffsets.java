/*
 * Contract for orientation, offsetting children at either end, scroll and layout state, visible
 * range and entry count, plus item insert and remove, child attach and detach, and layout and
 * scroll start and stop notifications.
 */
package app.layout;

public interface PullOffsets {
    boolean isHorizontal();
    boolean isVertical();
    void offsetChildEnd(int offset);
    void offsetChildStart(int offset);
    boolean isScrolling();
    boolean hasCompletedLayout();
    int getPullState();
    int getFirstVisiblePosition();
    int getLastVisiblePosition();
    int getEntryCount();
    void onItemInserted(int position);
    void onItemRemoved(int position);
    void onChildAttached(int index);
    void onChildDetached(int index);
    void onLayoutStarted();
    void onLayoutFinished();
    void onScrollStarted();
    void onScrollStopped();
}
