/*
 * Runnable that asks the given RecyclerSegView to request a new layout pass when run.
 */
package app.layout;

final class WidgetLayoutRunnable implements Runnable {
    private RecyclerSegView widget;

    WidgetLayoutRunnable(RecyclerSegView recyclerSegView) {
        this.widget = recyclerSegView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.widget.requestLayout();
    }
}
