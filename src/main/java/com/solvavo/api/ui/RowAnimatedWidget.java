package com.solvavo.api.ui;

/**
 * A segment row template whose rows animate in and out with the animation tables bound with
 * their data (LuaRecyclerSegUI.updateRowAnimator).
 */
public interface RowAnimatedWidget {
}
