/*
 * Turns RecyclerView scroll callbacks into SCROLL_START, SCROLLING and SCROLL_END actions on the
 * RecyclerSegView's actionListener. The widget's touchDown and scrolling flags mark where one
 * scroll begins and ends.
 */
package app.layout;

import androidx.recyclerview.widget.RecyclerView;

final class WidgetScrollListener extends RecyclerView.OnScrollListener {
    private RecyclerSegView widget;

    WidgetScrollListener(RecyclerSegView recyclerSegView) {
        this.widget = recyclerSegView;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (this.widget.actionListener != null) {
            // newState 0 is RecyclerView.SCROLL_STATE_IDLE; clearing scrolling here means
            // SCROLL_END fires once per scroll.
            if (newState == 0 && this.widget.scrolling) {
                this.widget.scrolling = false;
                this.widget.actionListener.invokeAction(LuaRecyclerSegUI.SCROLL_END);
            }

        }
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // SCROLL_START needs vertical movement while touched and not already scrolling. Like
        // onScrollStateChanged, nothing is done when actionListener is null.
        if (this.widget.actionListener == null) {
            return;
        }
        if(dy != 0 && (this.widget.touchDown && !this.widget.scrolling)) {
            // Clearing touchDown makes SCROLL_START fire once per touch; horizontal movement
            // alone, with dy 0, triggers nothing.
            this.widget.touchDown = false;
            this.widget.actionListener.invokeAction(LuaRecyclerSegUI.SCROLL_START);
        }

        // Every callback with vertical movement marks the widget as scrolling and reports
        // SCROLLING.
        if(dy != 0) {
            this.widget.scrolling = true;
            this.widget.actionListener.invokeAction(LuaRecyclerSegUI.SCROLLING);
        }

    }
}
