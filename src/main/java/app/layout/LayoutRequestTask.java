/*
 * Runnable that bindHolder posts to make a bound AnimatedLayout row view request layout again.
 */
package app.layout;

final class LayoutRequestTask implements Runnable {
    private Object target;

    LayoutRequestTask(RecyclerBaseAdapter recyclerBaseAdapter, Object obj) {
        this.target = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ((AnimatedLayout) this.target).requestLayout();
    }
}
