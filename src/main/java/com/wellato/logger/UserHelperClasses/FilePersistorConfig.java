/*
 * Keeps file-persistor settings, the maximum number of log files and maximum file size, as entries
 * in the properties map, and reports persistor type 1.
 */
package com.wellato.logger.UserHelperClasses;

public class FilePersistorConfig implements IPersistor {

	public void setMaxNumberOfLogFiles(int maxNumberOfLogFiles) {
		properties.put("maxNumberOfLogFiles", maxNumberOfLogFiles);
	}

	public Integer getMaxNumberOfLogFiles() {
		return (Integer) properties.get("maxNumberOfLogFiles");
	}


	public void setMaxFileSize(int maxFileSize) {
		properties.put("maxFileSize", maxFileSize);
	}

	public Integer getMaxFileSize() {
		return (Integer) properties.get("maxFileSize");

	}

	@Override
	public int getType() {
		// Type 1 sets this persistor apart from the network one, which returns 4.
		return 1;
	}
}
