package com.solvavo.api.ui;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;

/**
 * A widget holding child widgets: the base of the flex container, and the template a segment or
 * collection clones for its rows, section headers and footers.
 */
public abstract class ContainerWidget extends LuaWidget {

    /** Template types, as the segment and collection widgets set them. */
    public static final int TEMPLATE_SECTION_HEADER = 100;
    public static final int TEMPLATE_ROW = 101;
    public static final int TEMPLATE_SECTION_FOOTER = 102;

    /** Unit codes of the container's default unit (as the flex layout reads them). */
    private static final long UNIT_DP = 268435456L;
    private static final long UNIT_PERCENT = 536870912L;
    private static final long UNIT_PX = 805306368L;

    /** The child widgets, in their order. */
    public ArrayList<LuaWidget> children = new ArrayList<>();
    /** True while a segment binds row data into this template's clone. */
    public boolean inBindState;

    protected int templateType;
    protected String idPrefix = "";
    protected LuaWidget templateOwner;
    protected boolean jsObjectCloneCreated;

    protected ContainerWidget() {
        super();
    }

    protected ContainerWidget(int arrayHint, int hashHint, float loadFactor, boolean sized) {
        super(arrayHint, hashHint, loadFactor, sized);
    }

    protected ContainerWidget(LuaTable source, int mode) {
        super(source, mode);
    }

    // ----------------------------------------------------------------- templates

    /** Marks this container as a row, section header or section footer template. */
    public final void setTemplateType(int type) {
        this.templateType = type;
    }

    public final int getTemplateType() {
        return this.templateType;
    }

    public final boolean isRowTemplate() {
        return this.templateType == TEMPLATE_ROW;
    }

    public final boolean isSectionTemplate() {
        return this.templateType == TEMPLATE_SECTION_HEADER || this.templateType == TEMPLATE_SECTION_FOOTER;
    }

    /** The segment or collection this template serves; null until one takes it. */
    public final LuaWidget getTemplateOwner() {
        return this.templateOwner;
    }

    public final void setTemplateOwner(LuaWidget owner) {
        this.templateOwner = owner;
    }

    /**
     * A fresh copy of this template for one row of owner: the clone keeps the template type and id
     * prefix. Null when the container cannot be cloned.
     */
    public LuaWidget createInstance(LuaWidget owner) {
        LuaWidget clone = createClone();
        if (clone instanceof ContainerWidget) {
            ContainerWidget copy = (ContainerWidget) clone;
            copy.templateType = this.templateType;
            copy.idPrefix = this.idPrefix;
            copy.templateOwner = owner != null ? owner : this.templateOwner;
        }
        return clone;
    }

    /** True when the clone also has a copy on the script side, to release with it. */
    public final boolean isJsObjectCloneCreated() {
        return this.jsObjectCloneCreated;
    }

    public final void setJsObjectCloneCreated(boolean created) {
        this.jsObjectCloneCreated = created;
    }

    /** The prefix a clone's child ids carry, so rows keep their ids apart. */
    public final String getIdPrefix() {
        return this.idPrefix;
    }

    public final void setIdPrefix(String prefix) {
        this.idPrefix = prefix;
    }

    /** The skin of the container's focused state (its focusSkin property); null when it has none. */
    public ViewStyle getFocusSkin() {
        return app.layout.SkinResolver.resolve(getTable("focusSkin"));
    }

    /** Whether this view or a child's view has an animation set. */
    public boolean hasAnimations() {
        if (this.widgetView != null && this.widgetView.getAnimation() != null) {
            return true;
        }
        for (int i = 0; i < this.children.size(); i++) {
            LuaWidget child = this.children.get(i);
            if (child instanceof ContainerWidget ? ((ContainerWidget) child).hasAnimations()
                    : child.widgetView != null && child.widgetView.getAnimation() != null) {
                return true;
            }
        }
        return false;
    }

    /** Stops the running animations of the children's views (and of this view when all is set). */
    public void cleanAnimations(boolean all) {
        for (int i = 0; i < this.children.size(); i++) {
            LuaWidget child = this.children.get(i);
            if (child instanceof ContainerWidget) {
                ((ContainerWidget) child).cleanAnimations(all);
            } else if (child.widgetView != null) {
                child.widgetView.clearAnimation();
                child.widgetView.animate().cancel();
            }
        }
        if (all && this.widgetView != null) {
            this.widgetView.clearAnimation();
            this.widgetView.animate().cancel();
        }
    }

    // ----------------------------------------------------------------- children

    /** The unit of the children's dimensions that carry none: "dp", "%" or "px"; dp if unset. */
    public final long getDefaultUnitSize() {
        Object value = super.getTable("defaultunit");
        if (value instanceof String) {
            String unit = (String) value;
            if (unit.equalsIgnoreCase("%")) {
                return UNIT_PERCENT;
            } else if (unit.equalsIgnoreCase("px")) {
                return UNIT_PX;
            }
        }
        return UNIT_DP;
    }

    @Override
    public LuaWidget getChildWidget(String id) {
        for (int i = 0; i < this.children.size(); i++) {
            LuaWidget child = this.children.get(i);
            if (id != null && id.equals(child.getID())) {
                return child;
            }
        }
        for (int i = 0; i < this.children.size(); i++) {
            LuaWidget found = this.children.get(i).getChildWidget(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * A property; in a row, section header or footer template (and its clones) a key it lacks names the
     * widget of that id inside it, as the segment and collection find the widgets they bind by id.
     */
    @Override
    public Object getTable(Object key) {
        Object value = super.getTable(key);
        if (value == LuaNil.nil && this.templateType != 0 && key instanceof String) {
            LuaWidget child = getChildWidget((String) key);
            return child != null ? child : value;
        }
        return value;
    }

    @Override
    public ArrayList<LuaWidget> getChildWidgets() {
        return this.children;
    }

    /** The children as a script array (1-based). */
    protected final LuaTable childrenTable() {
        LuaTable table = new LuaTable(this.children.size(), 0);
        for (int i = 0; i < this.children.size(); i++) {
            table.setTable(Double.valueOf(i + 1), this.children.get(i));
        }
        return table;
    }

    @Override
    public LuaWidget getParent() {
        return this.parentWidget;
    }

    @Override
    public String getID() {
        Object id = super.getTable(ATTR_WIDGET_ID);
        return id instanceof String ? (String) id : null;
    }

    protected static boolean isNil(Object value) {
        return value == null || value == LuaNil.nil;
    }
}
