package app.layout;

import com.solvavo.api.ui.ViewStyle;

/**
 * The skin a widget property holds: a skin object gives itself; any other value does not
 * resolve and gives null, which callers treat as no skin.
 */
public final class SkinResolver {

	private SkinResolver() {
	}

	public static ViewStyle resolve(Object value) {
		return value instanceof ViewStyle ? (ViewStyle) value : null;
	}
}
