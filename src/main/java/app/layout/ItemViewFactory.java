/*
 * Builds the Android view for a row of the owner's recycler from its SectionedList model. A row is
 * checked against the model's item count and mapped to the item at the start of its section,
 * shifted past the owner's header rows. That item is either built by the owner or instantiated
 * from its widget template, bound to its data and given a background. The returned view is tagged
 * with the row's position shifted by the header-row count. getRowType gives every row of one
 * section the same type.
 */
package app.layout;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ViewStyle;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.vm.LuaTable;

final class ItemViewFactory implements RecyclerSegView.RowProvider {
    private LuaRecyclerSegUI owner;

    ItemViewFactory(LuaRecyclerSegUI o) {
        this.owner = o;
    }

    @Override
    public final View getRowView(int row) {
        // Rows outside 0 to getItemCount()-1 get no view, so an empty model returns null for every
        // row.
        if (row < 0 || row > this.owner.dataModel.getItemCount() - 1) {
            return null;
        }
        PaddedDrawable paddedDrawable;
        View view = null;
        // The item fetched is the one at the section's first flat slot, not at row itself, and
        // owner headerRows move that slot forward by their count. Example: with sections of 4 and
        // 3 slots, row 5 gives start 4, and two header rows make the lookup index 6.
        int sectionStart = this.owner.dataModel.getSectionStart(row);
        int i = sectionStart;
        if (this.owner.headerRows != null) {
            i = sectionStart + this.owner.headerRows.size();
        }
        ListItem item = this.owner.dataModel.getItem(i);
        // An invisible item keeps view null, so the method returns null and sets no tag.
        if (item.visible) {
            if (item.widgetTemplate == null) {
                view = this.owner.createRowView(item);
            } else {
                // The template instance gets item.props under the accessibility-config attribute,
                // is registered for widget ids and is bound to the item data's map. item.data must
                // be a LuaTable on this path.
                ContainerWidget widgetWrapper = (ContainerWidget) item.widgetTemplate.createInstance(this.owner);
                widgetWrapper.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, item.props);
                this.owner.registerWidgetIds(widgetWrapper);
                this.owner.bindRowWidgets(null, ((LuaTable) item.data).map, widgetWrapper);
                view = widgetWrapper.getWidget();
                if (view instanceof AnimatedLayout) {
                    AnimatedLayout animatedLayout = (AnimatedLayout) view;
                    animatedLayout.setRowMode(true);
                    // Without autoHeight, the row layout is pinned to the recycler's current
                    // measured height.
                    if (!this.owner.dataModel.autoHeight) {
                        animatedLayout.setParentHeight(this.owner.recyclerView.getMeasuredHeight());
                    }
                }
                // Background priority is the row data's own skin, then the model's default
                // background, then a built-in PaddedDrawable with fixed arguments.
                ViewStyle rowSkin = this.owner.getTemplateSkin((LuaTable) item.data);
                if (rowSkin == null) {
                    if (this.owner.dataModel.defaultBackground != null) {
                        Drawable drawable = this.owner.dataModel.defaultBackground.createDrawable(true);
                        View view2 = view;
                        // The default background's drawable is applied only if it is a
                        // PaddedDrawable. Any other drawable type clears the background to null.
                        if (drawable instanceof PaddedDrawable) {
                            paddedDrawable = (PaddedDrawable) drawable;
                        } else {
                            paddedDrawable = null;
                        }
                        view2.setBackgroundDrawable(paddedDrawable);
                    } else {
                        view.setBackgroundDrawable(new PaddedDrawable(180, new int[]{-16776961, -1}, new float[]{0.0f, 1.0f}));
                    }
                } else {
                    view.setBackgroundDrawable(rowSkin.getDrawable());
                }
            }
        }
        if (view != null) {
            // The tag stores the row shifted by the header-row count, the same offset applied to
            // the lookup above.
            int position = row;
            if (this.owner.headerRows != null) {
                position = row + this.owner.headerRows.size();
            }
            view.setTag(new Integer(position));
        }
        return view;
    }

    @Override
    public final int getRowType(int row) {
        // All rows of one section return the same type, the flat index where that section starts.
        // The result is -1 when the model has no sections.
        return this.owner.dataModel.getSectionStart(row);
    }
}
