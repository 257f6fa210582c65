package com.wellato.logger.UserHelperClasses;

import java.util.HashMap;

/**
 * Persistor configuration: its type code and the shared properties map its implementers fill.
 */
public interface IPersistor {

	/**
	 * Shared properties map, one for all persistor configs; each config uses its own keys.
	 */
	HashMap<String, Object> properties = new HashMap<String, Object>();

	/**
	 * Persistor type code: 1 = file, 2 = console, 4 = network.
	 */
	int getType();
}
