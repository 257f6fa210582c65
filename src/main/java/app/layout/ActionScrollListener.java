/*
 * Turns RecyclerView scroll callbacks into scroll-start, scrolling and scroll-end actions on the
 * owning collection view's action listener. Two flags on the owner drive this. clicked arms a
 * single scroll-start, and hasPendingLayout records that movement happened since the last idle
 * state, so scroll-end is sent once per gesture.
 */
package app.layout;

import androidx.recyclerview.widget.RecyclerView;

final class ActionScrollListener extends RecyclerView.OnScrollListener {
    private CollectionView owner;

    ActionScrollListener(CollectionView cui) {
        this.owner = cui;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Without an action listener nothing is sent and neither flag changes.
        if (owner.actionListener == null) {
            return;
        }
        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        // Scroll-end is sent only if movement was reported since the last idle state. Clearing the
        // flag lets the next movement count as a new gesture.
        if (owner.hasPendingLayout) {
            owner.hasPendingLayout = false;
            owner.actionListener.invokeAction(LuaRecyclerSegUI.SCROLL_END);
        }
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (owner.actionListener == null) {
            return;
        }
        if (owner.getLayoutManager() instanceof StickyLayoutManager) {
            // With orientation 1 only dx counts as movement. With any other orientation only dy
            // counts.
            if (((StickyLayoutManager) owner.getLayoutManager()).getOrientation() == 1) {
                // Scroll-start needs the owner's clicked flag and no movement yet in this gesture.
                // Clearing clicked and then setting hasPendingLayout makes it fire at most once.
                if (dx != 0 && owner.clicked && !owner.hasPendingLayout) {
                    owner.clicked = false;
                    owner.actionListener.invokeAction(LuaRecyclerSegUI.SCROLL_START);
                }
                if (dx != 0) {
                    owner.hasPendingLayout = true;
                    owner.actionListener.invokeAction(LuaRecyclerSegUI.SCROLLING);
                }
            } else {
                if (dy != 0 && owner.clicked && !owner.hasPendingLayout) {
                    owner.clicked = false;
                    owner.actionListener.invokeAction(LuaRecyclerSegUI.SCROLL_START);
                }
                if (dy != 0) {
                    owner.hasPendingLayout = true;
                    owner.actionListener.invokeAction(LuaRecyclerSegUI.SCROLLING);
                }
            }
        } else {
            // Other layout managers count movement on either axis.
            if ((dy != 0 || dx != 0) && owner.clicked && !owner.hasPendingLayout) {
                owner.clicked = false;
                owner.actionListener.invokeAction(LuaRecyclerSegUI.SCROLL_START);
            }
            if (dy != 0 || dx != 0) {
                owner.hasPendingLayout = true;
                owner.actionListener.invokeAction(LuaRecyclerSegUI.SCROLLING);
            }
        }
    }
}
