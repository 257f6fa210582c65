/*
 * Declares hooks to start, stop and query header and footer animations and edge effects.
 */
package app.layout;

public interface PullPushAnimator {
	void startHeaderAnim();
	void startFooterAnim();
	boolean isHeaderAnimating();
	boolean isFooterAnimating();
	boolean isHeaderVisible();
	boolean isFooterVisible();
	void stopAnimations();
	void onTopEdgeReachedAnim();
	void onBottomEdgeReachedAnim();
}
