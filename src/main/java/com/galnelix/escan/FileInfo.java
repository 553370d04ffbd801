package com.galnelix.escan;

/**
 * Plain record of one file. The copy constructor lets MyFileInfo start from a FileHelper result.
 */
class FileInfo {
	String	strFilename;		// file name without extension
	String	strExt;
	long	lastModified;		// file's last modified time
	long	size;				// file size in bytes
	int		indexMatched;		// index (0-based) of the matched extension
	
	public FileInfo() {
	}
	
	public FileInfo(FileInfo Old) {
		strFilename = Old.strFilename;
		strExt = Old.strExt;
		lastModified = Old.lastModified;
		size = Old.size;
		indexMatched = Old.indexMatched;
	}
}
