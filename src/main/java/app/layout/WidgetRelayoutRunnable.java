/*
 * Runnable that makes the given RecyclerSegView request layout again when it is run.
 */
package app.layout;

final class WidgetRelayoutRunnable implements Runnable {
    private RecyclerSegView widget;

    WidgetRelayoutRunnable(RecyclerSegView recyclerSegView) {
        this.widget = recyclerSegView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.widget.requestLayout();
    }
}
