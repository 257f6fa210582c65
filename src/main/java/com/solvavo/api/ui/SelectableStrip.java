package com.solvavo.api.ui;

/**
 * The Interface SelectableStrip.
 */
public interface SelectableStrip {

	/**
	 * Sets the left arrow image.
	 * 
	 * @param leftArrowImage
	 *            the new left arrow image
	 */
	void setLeftArrowImage(String leftArrowImage);

	/**
	 * Sets the right arrow image.
	 * 
	 * @param rightArrowImage
	 *            the new right arrow image
	 */
	void setRightArrowImage(String rightArrowImage);

	/**
	 * Sets the edge listener.
	 * 
	 * @param edgeListener
	 *            the new edge listener
	 */
	void setEdgeListener(EdgeListener edgeListener);

	/**
	 * Sets the font name.
	 * 
	 * @param fontName
	 *            the new font name
	 */
	void setFontFamily(String fontName);

	/**
	 * Sets the font style.
	 * 
	 * @param fontStyle
	 *            the new font style
	 */
	void setFontStyle(String fontStyle);

	/**
	 * Sets whether reaching the first item is reported to the edge listener.
	 * 
	 * @param edgeStartNotify
	 *            true to report the start
	 */
	void setEdgeStartNotify(boolean edgeStartNotify);

	/**
	 * Sets whether reaching the last item is reported to the edge listener.
	 * 
	 * @param edgeEndNotify
	 *            true to report the end
	 */
	void setEdgeEndNotify(boolean edgeEndNotify);

	/**
	 * Sets whether the arrows are enabled.
	 * 
	 * @param arrowsEnabled
	 *            true to enable the arrows
	 */
	void setArrowsEnabled(boolean arrowsEnabled);
}
