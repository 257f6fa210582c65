/*
 * Interface a sectioned list view implements. It covers attach and detach, show and cleanup,
 * header and footer views, scrolling to a section and row, and skins for rows, headers, footers,
 * selection and icons. It also covers separators, margins, padding, and drag and page-selection
 * listeners. TRUE and FALSE are shared boxed Boolean constants.
 */
package app.layout;

import android.view.View;

import com.solvavo.api.ui.ViewStyle;

import java.util.LinkedHashMap;

public interface SectionedListView {
    public static final Boolean TRUE = Boolean.valueOf(true);
    public static final Boolean FALSE = Boolean.valueOf(false);

    void addFooterView(View view);

    void addHeaderView(View view);

    void cleanup();

    View getContentView();

    int getMode();

    int getSelectedIndex();

    View getView();

    void invalidateLayout();

    void onAttach();

    void onDetach();

    void scrollTo(int sectionNumber, int rowNumber);

    void setBackground(ViewStyle skin);

    void setDefaultBackground(ViewStyle skin);

    void setDragListener(TouchInterceptor touchInterceptor);

    void setEmptyText(String str);

    void setFocus();

    void setFooterBackground(ViewStyle skin);

    void setHeaderBackground(ViewStyle skin);

    void setHeight(int i);

    void setIcon(ViewStyle skin);

    void setInteractive(boolean z);

    /**
     * Takes a map keyed by Integer, the same type as SectionedList.itemCache.
     */
    void setItemMap(LinkedHashMap<Integer, Object> linkedHashMap);

    void setItemRange(int sectionIndex, int rowIndex);

    void setSeparator(int thickness, int color);

    void setMode(int i);

    void setOnItemListener(PageSelectionListener listener);

    void setMargins(int[] margins);

    void setPlaceholderText(String str);

    void setPadding(int[] padding);

    void setSelectedBackground(ViewStyle skin);

    void setViewVisibility(int visibility);

    void show();
}
