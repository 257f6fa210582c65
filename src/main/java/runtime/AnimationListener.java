package runtime;

import layout.AnimationEndListener;

/**
 * The end-of-animation callback a form hands to LuaWidget.setAnimationNow; the widget's animation
 * listeners take it as a layout.AnimationEndListener.
 */
public interface AnimationListener extends AnimationEndListener {
}
