package com.solvavo.api.ui;

/**
 * The Interface SelectableStrip.
 */
public interface SelectableStrip {

	/**
	 * Sets the label text.
	 * 
	 * @param labelText
	 *            the new label text
	 */
	void setLabelText(String labelText);

	/**
	 * Sets the icon name.
	 * 
	 * @param iconName
	 *            the new icon name
	 */
	void setIconName(String iconName);

	/**
	 * Sets the selection model.
	 * 
	 * @param selectionModel
	 *            the new selection model
	 */
	void setModel(EdgeListener selectionModel);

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
	 * Sets the bold.
	 * 
	 * @param bold
	 *            the new bold
	 */
	void setBold(boolean bold);

	/**
	 * Sets the italic.
	 * 
	 * @param italic
	 *            the new italic
	 */
	void setItalic(boolean italic);

	/**
	 * Sets the underline.
	 * 
	 * @param underline
	 *            the new underline
	 */
	void setUnderline(boolean underline);
}
