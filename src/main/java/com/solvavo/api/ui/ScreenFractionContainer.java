package com.solvavo.api.ui;

/**
 * A container whose height is a fraction of the screen's; a child sized as a percentage of the
 * screen (heightReference 2) takes that part of it (LuaRecyclerSegUI.applyContainerHeight). A segment
 * row of such a container is shown while one of its children is visible.
 */
public interface ScreenFractionContainer {
    /** The container's height as a fraction of the screen height. */
    float getScreenHeightFraction();
}
