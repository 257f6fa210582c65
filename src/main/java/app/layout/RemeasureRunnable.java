/*
 * Requests a new layout pass on the owning collection view each time it runs.
 */
package app.layout;

final class RemeasureRunnable implements Runnable {
    private CollectionView owner;

    RemeasureRunnable(CollectionView cui) {
        this.owner = cui;
    }

    @Override
    public final void run() {
        owner.requestLayout();
    }
}
