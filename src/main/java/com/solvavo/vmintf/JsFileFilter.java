/*
 * Filename filter that accepts only names ending in ".js", matched case-sensitively.
 */
package com.solvavo.vmintf;

import java.io.File;
import java.io.FilenameFilter;

final class JsFileFilter implements FilenameFilter{

	@Override
	public final boolean accept(File dir, String filename) {	
		return filename.endsWith(".js") ? true : false;		
	}
	
}
