package com.solvavo.api.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A choice picked in the list box's dialog: it becomes the selection (reported to the state
 * listener by selectItemByKey), the item-select listener hears of it, and a single-choice dialog
 * closes.
 */
final class ListBoxItemClickListener implements AdapterView.OnItemClickListener {
    private ListBoxWidget listBox;

    ListBoxItemClickListener(ListBoxWidget listBox) {
        this.listBox = listBox;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListBoxWidget.ListItem item = (ListBoxWidget.ListItem) parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }
        if (this.listBox.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE
                && !this.listBox.isItemChecked(position)) {
            // unchecking a choice of a multiple selection drops it
            this.listBox.selectedItems.remove(item);
            if (this.listBox.stateListener != null) {
                this.listBox.stateListener.updateState(ListBoxWidget.SELECTED_MODEL_KEY, this.listBox.selectedItems);
            }
        } else {
            this.listBox.selectItemByKey(item.key);
        }
        if (this.listBox.itemSelectListener != null) {
            this.listBox.itemSelectListener.onItemSelected(this.listBox, item);
        }
        if (this.listBox.getChoiceMode() != ListView.CHOICE_MODE_MULTIPLE && this.listBox.dialog != null) {
            this.listBox.dialog.dismiss();
        }
    }
}
