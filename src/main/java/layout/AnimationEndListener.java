package layout;

/**
 * Told when a widget's animation has finished (WidgetAnimationListener, WidgetAnimatorListener).
 */
public interface AnimationEndListener {
	void onAnimationEnd();
}
