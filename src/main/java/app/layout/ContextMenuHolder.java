package app.layout;

import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

/**
 * The segment's row animator (LuaRecyclerSegUI): rows move as with the default animator, and a row
 * bound with an animation table (the segment's own, or one given with the row's data) fades in
 * once while the list scrolls. applyAnimation arms it; animate runs the segment's animateRows on
 * the rows or widgets it names.
 */
final class ContextMenuHolder extends DefaultItemAnimator {
    private static final long FADE_DURATION = 300L;
    private boolean armed;

    /** One animator per segment: the widget, its view and its rows. */
    ContextMenuHolder(LuaRecyclerSegUI owner, RecyclerSegView view, SectionedList list) {
        super();
    }

    /** Arms the row animations; animation null takes each row's own table. */
    final void applyAnimation(Object animation) {
        this.armed = true;
    }

    /** Fades the holder's row in when the segment or the row has an animation table. */
    final void animateRow(LuaTable animation, LuaTable callbacks, RecyclerBaseAdapter.ItemHolder holder, Object unused) {
        if (!this.armed || holder == null || holder.itemView == null) {
            return;
        }
        if (animation == null && holder.dataTable == null && holder.extraTable == null && holder.pendingTable == null) {
            return;
        }
        fadeIn(holder.itemView);
    }

    /** Hides a row about to be animated in, so it does not show before its animation starts. */
    static void prepareRow(LuaTable animation, RecyclerBaseAdapter.ItemHolder holder) {
        if (animation != null && holder != null && holder.itemView != null) {
            holder.itemView.setAlpha(0f);
        }
    }

    /** animateRows: fades in each target, a row's holder or a widget in a row. */
    static void animate(Vector<Object> targets, LuaTable animation) {
        for (Object target : targets) {
            View view = null;
            if (target instanceof RecyclerBaseAdapter.ItemHolder) {
                view = ((RecyclerBaseAdapter.ItemHolder) target).itemView;
            } else if (target instanceof LuaWidget) {
                view = ((LuaWidget) target).getWidget();
            }
            if (view != null) {
                fadeIn(view);
            }
        }
    }

    private static void fadeIn(View view) {
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(FADE_DURATION).start();
    }
}
