package app.layout;

import android.view.View;

import java.util.ArrayList;

/**
 * Runs the row animations of a list: each row's ItemViewHolder is bound (ViewCreateTask,
 * ViewCreateTaskB) to a task of this host that hears the end of its animation. The holders
 * still animating are kept in running.
 */
class ListHost {
    /** The holders whose animation has started and not yet ended. */
    final ArrayList<ItemViewHolder> running = new ArrayList<>();

    /** Told when a row's animation ends. */
    interface AnimationListener {
        void onAnimationEnd();
    }

    /** The task of a row that stays (added or moved): it is done when its animation ends. */
    final class HolderTask implements AnimationListener {
        final ItemViewHolder holder;

        HolderTask(ItemViewHolder holder) {
            this.holder = holder;
            running.add(holder);
        }

        @Override
        public void onAnimationEnd() {
            running.remove(this.holder);
        }
    }

    /** The task of a row that leaves: its view is put back at rest for reuse when the animation ends. */
    final class HolderTaskB implements AnimationListener {
        final ItemViewHolder holder;

        HolderTaskB(ItemViewHolder holder) {
            this.holder = holder;
            running.add(holder);
        }

        @Override
        public void onAnimationEnd() {
            running.remove(this.holder);
            View view = this.holder.viewHolder != null ? this.holder.viewHolder.itemView : null;
            if (view != null) {
                view.setAlpha(1f);
                view.setTranslationX(0f);
                view.setTranslationY(0f);
            }
        }
    }
}
