/*
 * Keeps a blur overlay in step with a scrolling RecyclerView. When a drag starts while
 * LuaForm.activeCount is above 0, the listener walks up the parents to the nearest AnimatedLayout
 * that has a blurOverlay and caches its blur view. Each later scroll clears that view's capturing
 * flag and redraws it.
 */
package app.layout;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.api.ui.BlurOverlayController;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.FormLayout;

final class ScrollBarListener extends RecyclerView.OnScrollListener {
    private BlurOverlayController.BlurView scrollIndicator = null;
    private View scrollParent;

    ScrollBarListener(RecyclerSegView recyclerSegView) {
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING && LuaForm.activeCount > 0) {
            this.scrollParent = (View)recyclerView.getParent();
            while (this.scrollParent != null) {
                if ( (this.scrollParent instanceof AnimatedLayout && ((AnimatedLayout)this.scrollParent).blurOverlay != null) ) {
                    this.scrollIndicator = ((AnimatedLayout)this.scrollParent).blurOverlay.getBlurView();
                    break;
                } else if ( ( !(this.scrollParent.getParent() instanceof View)) || 
                       (this.scrollParent instanceof FormLayout )) {
                    break;
                }
                this.scrollParent = (View)this.scrollParent.getParent();
            }
        }
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // A blur view found on an earlier drag stays cached, so later scrolls keep redrawing it
        // even if a new walk finds none.
        if (this.scrollIndicator != null) {
            this.scrollIndicator.capturing = false;
            this.scrollIndicator.invalidate();
        }
    }
}
