package app.layout;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * The item animator of a collection: items come in as the default animator moves them, and an
 * item bound with an add (style) or replace (event) animation table fades in once while the list
 * scrolls. prepareAnimation arms the next animateItem calls.
 */
final class ItemAnimator extends DefaultItemAnimator {
    private static final long FADE_DURATION = 300L;
    private boolean armed;

    /** One animator per collection: the widget, its view and its sections. */
    ItemAnimator(CollectionWidget owner, CollectionView view, SectionIndex sections) {
        super();
    }

    /** Arms the animations; animation null takes each item's own table. */
    final void prepareAnimation(Object animation) {
        this.armed = true;
    }

    /** Fades the holder's view in when it carries an animation table; the table is used once. */
    final void animateItem(Object animation, CollectionAdapter.ItemViewHolder holder) {
        if (!this.armed || holder == null || holder.itemView == null) {
            return;
        }
        if (animation == null && holder.styleTable == null && holder.eventTable == null) {
            return;
        }
        holder.styleTable = null;
        holder.eventTable = null;
        holder.itemView.setAlpha(0f);
        holder.itemView.animate().alpha(1f).setDuration(FADE_DURATION).start();
    }
}
