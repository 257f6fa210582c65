package com.solvavo.android;

import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.LuaWidget;

/**
 * Ties templates to the widgets that clone them (segments, collections, toasts): an attached
 * template gets the widget as its owner, unless another widget already owns it; detaching
 * releases it only from its own owner.
 */
public final class TemplateManager {
    private static final TemplateManager INSTANCE = new TemplateManager();

    private TemplateManager() {
    }

    public static TemplateManager getInstance() {
        return INSTANCE;
    }

    public void attachTemplate(LuaWidget owner, ContainerWidget template) {
        if (template != null && template.getTemplateOwner() == null) {
            template.setTemplateOwner(owner);
        }
    }

    public void detachTemplate(LuaWidget owner, ContainerWidget template) {
        if (template != null && template.getTemplateOwner() == owner) {
            template.setTemplateOwner(null);
        }
    }
}
