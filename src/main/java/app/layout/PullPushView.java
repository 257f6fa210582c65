package app.layout;

/**
 * Callbacks the pull/push handler uses to drive header and footer visuals and to query scroll
 * position.
 */
public interface PullPushView {
	void setHeaderState(int state);
	void setFooterState(int state);
	void setHeaderOffset(int offset);
	void setFooterPadding(int padding);
	void resetHeaderView();
	void resetFooterView();
	void refreshHeader();
	void refreshFooter();
	void onTopEdgeReached();
	void onBottomEdgeReached();
	// Not getScrollState: RecyclerSegView is a RecyclerView, whose getScrollState the adapters read.
	int getPullState();
	boolean isAtTop();
	boolean isAtBottom();
	int getHeaderHeight();
}
