/*
 * Keeps network-persistor settings (URL, buffer size and a flag for mocking network calls) under
 * fixed keys in the properties map, reads them back through typed getters, and reports persistor
 * type 4.
 */
package com.wellato.logger.UserHelperClasses;

public class NetworkPersistorConfig implements IPersistor {
	public void setUrl(String url) {
		properties.put("URL", url);
	}

	public String getUrl() {
		return (String) properties.get("URL");
	}

	public void setBufferSize(int bufferSize) {
		properties.put("maxBufferSize", bufferSize);
	}

	public Integer getBufferSize() {
		// Returns null when no buffer size was set, because get yields null and casting null
		// succeeds.
		return (Integer) properties.get("maxBufferSize");
	}

	public void setShouldMockNetworkCalls(Boolean shouldMockNetworkCalls) {
		properties.put("mockNetworkCalls", shouldMockNetworkCalls);
	}

	public Boolean getShouldMockNetworkCalls() {
		Object mockNetworkCallsFlag = properties.get("mockNetworkCalls");
		// Returns null if the properties map doesn't have the key
		if (mockNetworkCallsFlag != null) {
			return (Boolean) mockNetworkCallsFlag;
		}
		else
			return null;
	}

	@Override
	public int getType() {
		return 4;
	}
}
