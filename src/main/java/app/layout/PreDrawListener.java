/*
 * One-shot pre-draw hook: it has the owner measure its pull views, unregisters itself so it runs
 * only once, and lets the draw continue.
 */
package app.layout;

import android.view.ViewTreeObserver;

final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    private CollectionView owner;

    PreDrawListener(CollectionView cui) {
        this.owner = cui;
    }

    @Override
    public final boolean onPreDraw() {
        owner.measurePullViews();
        owner.getViewTreeObserver().removeOnPreDrawListener(this);
        return true;
    }
}
