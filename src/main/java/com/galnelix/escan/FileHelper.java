/*
 * Lists and renames files. Failures are reported as negative status codes, and non-error
 * conditions use positive ones. getFiles keeps only the regular files in a folder whose lowercase
 * names end with one of the given suffixes, and it leaves its status in m_iLastError. getBasicInfo
 * builds the FileInfo record shared by getFiles and getFileInfo.
 */
package com.galnelix.escan;

import java.io.File;
import java.util.ArrayList;

public class FileHelper {
	/**
	 * Success is 0, errors are negative and informational statuses are positive, so callers can
	 * treat any value below 0 as a failure.
	 */
	public final static int FILE_HELPER_SUCCESS = 0;
	public final static int FILE_HELPER_ERROR_NOT_FOUND = FILE_HELPER_SUCCESS - 1;
	public final static int FILE_HELPER_ERROR_NOT_DIR   = FILE_HELPER_SUCCESS - 2;
	public final static int FILE_HELPER_STATUS_NO_FILE  = 1;
	public final static int FILE_HELPER_ERROR_EXIST     = FILE_HELPER_SUCCESS - 3;
	public final static int FILE_HELPER_ERROR_ACTION    = FILE_HELPER_SUCCESS - 4;
	public final static int FILE_HELPER_ERROR_NOT_FILE  = FILE_HELPER_SUCCESS - 5;
	public final static int FILE_HELPER_ERROR_PARAMETER = FILE_HELPER_SUCCESS - 6;
	public final static int FILE_HELPER_STATUS_NO_EXPECTED_FILE  = 2;
	
	/**
	 * Written only by getFiles; the other methods return their codes directly.
	 */
	public int	m_iLastError;
	
	private FileInfo getBasicInfo(File file) {
		FileInfo fileinfo = new FileInfo();
		fileinfo.indexMatched = -1;
		fileinfo.lastModified = file.lastModified();
		fileinfo.size = file.length();
		String str = file.getName();
		// Splits at the last dot: "scan.v2.pdf" gives name "scan.v2" and ext "pdf"; with no dot
		// the ext is empty.
		int iDot = str.lastIndexOf('.');
		fileinfo.strExt = iDot == -1 ? "" : str.substring(iDot + 1);
		fileinfo.strFilename = iDot == -1 ? str : str.substring(0, iDot);
		return fileinfo;
	}
	
	// returns the files whose names end with one of the given extensions; each entry
	// records the index of the matched extension.
	public ArrayList<FileInfo> getFiles(String strFolder, String[] arExtFilter) {
		File folder = new File(strFolder);
		
		// Stays null when the folder is missing, is not a directory, or lists no entries;
		// m_iLastError tells these cases apart. If the folder has entries but none match, the
		// result is an empty list with SUCCESS.
		ArrayList<FileInfo> arFileInfo = null;
		m_iLastError = FILE_HELPER_SUCCESS;

		if (folder.exists()) {
			if (folder.isDirectory()) {
				File[] files = folder.listFiles();
				
				if (files != null && files.length != 0) {
					arFileInfo = new ArrayList<FileInfo>();
					for (File file: files) {
						for (int i = 0; i < arExtFilter.length; i++) {
							if (file.isFile()) {
								// The name is lowercased before comparing, so filters must be
								// lowercase. The break means the first matching filter wins, and
								// directories never match.
								if (file.getName().toLowerCase().endsWith(arExtFilter[i])) {
									FileInfo fileinfo = getBasicInfo(file); 
									fileinfo.indexMatched = i;
									arFileInfo.add(fileinfo);
									break;
								}
							}
						}
					}
				} else {
					m_iLastError = FILE_HELPER_STATUS_NO_FILE;
				}
			} else {
				m_iLastError = FILE_HELPER_ERROR_NOT_DIR;
			}
		} else {
			m_iLastError = FILE_HELPER_ERROR_NOT_FOUND;
		}
		return arFileInfo;
	}
	
	public ArrayList<FileInfo> getFiles(String strFolder, String szExtFilter) {
		String[] arExt = new String[1];
		arExt[0] = szExtFilter;
		return getFiles(strFolder, arExt);
	}
	
	/**
	 * Returns null when the path is missing or is not a regular file. indexMatched is left at -1.
	 */
	public FileInfo getFileInfo(String pathname) {
		FileInfo fi = null;
		
		File f = new File(pathname);
		if (f.exists()) {
			if (f.isFile()) {
				fi = getBasicInfo(f);
			}
		}
		
		return fi;
	}
	
	public int renameFile(String strOld, String strNew) {
		File	oldFile = new File(strOld);
		int		iResult;
		
		if (oldFile.exists()) {
			if (oldFile.isFile()) {
				File	newFile = new File(strNew);
				// An existing target is never overwritten. If renameTo fails, the result is
				// ERROR_ACTION.
				if (!newFile.exists()) {
					iResult = oldFile.renameTo(newFile) ? FILE_HELPER_SUCCESS : FILE_HELPER_ERROR_ACTION;
				} else {
					iResult = FILE_HELPER_ERROR_EXIST;
				}
			} else {
				iResult = FILE_HELPER_ERROR_NOT_FILE;
			}
		} else {
			iResult = FILE_HELPER_ERROR_NOT_FOUND;
		}
		
		return iResult;
	}
}
