package app.layout;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ViewStyle;
import com.solvavo.vm.LuaTable;

/**
 * The skin a widget property holds: a skin object gives itself, a script's skin table (not a
 * widget) the skin it describes (ViewStyle(LuaTable)); any other value does not resolve and gives
 * null, which callers treat as no skin.
 */
public final class SkinResolver {

	private SkinResolver() {
	}

	public static ViewStyle resolve(Object value) {
		if (value instanceof LuaTable && !(value instanceof LuaWidget)) {
			return new ViewStyle((LuaTable) value);
		}
		return value instanceof ViewStyle ? (ViewStyle) value : null;
	}
}
