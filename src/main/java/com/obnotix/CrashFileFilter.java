/*
 * Filename filter that picks crash reports by their .cr suffix for CrashHandler's cleanup; the
 * directory argument is ignored.
 */
package com.obnotix;

import java.io.File;
import java.io.FilenameFilter;

final class CrashFileFilter implements FilenameFilter {
	
	static final String FILE_NAME_SUFFIX = ".cr";
		
	private CrashHandler crashHandler;
		
	CrashFileFilter(CrashHandler crashHandler){
		this.crashHandler = crashHandler;
	}

	@Override
	public final boolean accept(File dir, String fileName) {
		return fileName.endsWith(FILE_NAME_SUFFIX);
	}
}
