/*
 * When a drag begins while LuaForm.activeCount is positive, walks up from the RecyclerView to find
 * an AnimatedLayout with a blur overlay and keeps its blur view. Every later scroll callback then
 * turns off that view's capturing flag and invalidates it so it redraws. The constructor argument
 * is not stored.
 */
package app.layout;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.api.ui.BlurOverlayController;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.FormLayout;

final class OffsetScrollListener extends RecyclerView.OnScrollListener {
    private View parentView;
    private BlurOverlayController.BlurView focusedSkin = null;

    OffsetScrollListener(CollectionView cui) {
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            if (LuaForm.activeCount > 0){
                parentView = (View) recyclerView.getParent();
                // The walk ends at the first AnimatedLayout with an overlay, at a FormLayout, or
                // where the parent is not a View. A blur view found on an earlier drag is kept
                // when a later walk finds none.
                while (parentView != null) {
                    if (parentView instanceof AnimatedLayout && ((AnimatedLayout)parentView).blurOverlay != null) {
                        focusedSkin = ((AnimatedLayout)parentView).blurOverlay.getBlurView();
                        return;
                    }
                    if (!(parentView.getParent() instanceof View) || parentView instanceof FormLayout) {
                        return;
                    }
                    parentView = (View) parentView.getParent();
                }
            }
        }
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (focusedSkin != null) {
            // Each scroll callback redraws the blur with capturing switched off.
            focusedSkin.capturing = false;
            focusedSkin.invalidate();
        }
    }
}
