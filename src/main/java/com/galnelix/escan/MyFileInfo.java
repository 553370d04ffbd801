/*
 * Extends a file record with a display description, a thumbnail and a lowercase name used for
 * searching.
 */
package com.galnelix.escan;

import android.graphics.Bitmap;

class MyFileInfo extends FileInfo {

	public MyFileInfo(FileInfo Old) {
		super(Old);
		strFileInfo += ", " + MyFileHelper.getFileSize(size) + ", " + MainActivity.m_arDocType[indexMatched];
		strForSearch = Old.strFilename.toLowerCase();
	}

	/**
	 * Runs after super(Old) has set lastModified and before the constructor appends size and type.
	 */
	String	strFileInfo = Common.getDateString(lastModified);	// description of the file
	Bitmap	bmp = null;											// thumbnail
	String	strForSearch;
}
