/*
 * Keeps an in-memory catalogue of documents in one root folder, each entry carrying a thumbnail, a
 * description and a lowercase name for searching. m_arIndex is the visible view; each of its
 * values is a position in m_arFileInfo. Every public method that takes an index expects a view
 * position and translates it through m_arIndex. getFiles rescans and syncs the catalogue, then
 * resets the view to show everything, and searchFiles can narrow it again. removeFile and
 * addNewFile keep both lists consistent. Thumbnails come from MainActivity.m_mupdf.
 */
package com.galnelix.escan;

import android.graphics.Bitmap;

import com.artifex.mupdf.MuPDFCore;

import java.io.File;
import java.util.ArrayList;

public class MyFileHelper extends FileHelper {
	private String m_strRoot;
	private ArrayList<MyFileInfo> m_arFileInfo = new ArrayList<MyFileInfo>();

	/**
	 * Example: with catalogue [a, b, c], a search matching b and c leaves [1, 2].
	 */
	public ArrayList<Integer> m_arIndex = new ArrayList<Integer>();

	public MyFileHelper(String strRoot) {
		m_strRoot = strRoot;
	}

	/**
	 * Frees the bitmap's pixels and drops the reference. A bitmap that is already recycled is left
	 * as it is.
	 */
	private void recycleBitmap(MyFileInfo info) {
		if (info.bmp != null) {
			if (!info.bmp.isRecycled()) {
				info.bmp.recycle();
				info.bmp = null;
			}
		}
	}

	private void addNewFiles(ArrayList<FileInfo> arFiles) {
		MyFileInfo	myinfo;

		for (int i = 0; i < arFiles.size(); i++) {
			myinfo = new MyFileInfo(arFiles.get(i));
			myinfo.bmp = MainActivity.m_mupdf.getThumbnail(myinfo.strFilename, myinfo.indexMatched);
			m_arFileInfo.add(myinfo);
		}
	}

	/**
	 * Matched entries are removed from arFiles, so only new files remain for addNewFiles. An entry
	 * is identified by its name without extension plus its extension index. Kept entries keep
	 * their old bitmap and description.
	 */
	private void rebuildFiles(ArrayList<FileInfo> arFiles) {
		MyFileInfo inf;
		boolean fFound;

		// check if there is any file removed from folder
		for (int i = 0; i < m_arFileInfo.size(); ) {
			inf = m_arFileInfo.get(i);
			fFound = false;
			if (arFiles.size() != 0) {
				for (int j = 0; j < arFiles.size(); j++) {
					if (inf.strFilename.equals(arFiles.get(j).strFilename) && inf.indexMatched == arFiles.get(j).indexMatched) {
						fFound = true;
						arFiles.remove(j);
						break;
					}
				}
			}
			if (fFound) {
				i++;
				continue;
			}
			// found one, remove it
			recycleBitmap(inf);
			m_arFileInfo.remove(i);
		}

		// check if there is any file added to folder
		if (arFiles.size() != 0) {
			addNewFiles(arFiles);
		}
	}

	private void removeFile(int index) {
		if (m_arFileInfo.size() != 0) {
			// -1 clears the whole catalogue and the view.
			if (index == -1) {
				while (m_arFileInfo.size() != 0) {
					MyFileInfo info = m_arFileInfo.get(0);
					recycleBitmap(info);
					m_arFileInfo.remove(0);
				}
				System.gc();

				m_arFileInfo.clear();
				m_arIndex.clear();
			} else {
				// Example: with view [0, 2, 3], removing view position 1 deletes catalogue entry
				// 2. Catalogue entry 3 moves down to 2, so the view becomes [0, 2].
				if (index < m_arIndex.size()) {
					int iIndexReal = m_arIndex.get(index);
					MyFileInfo info = m_arFileInfo.get(iIndexReal);
					recycleBitmap(info);
					m_arFileInfo.remove(iIndexReal);
					m_arIndex.remove(index);
					// later entries moved down by one in m_arFileInfo
					for (int i = 0; i < m_arIndex.size(); i++) {
						if (m_arIndex.get(i) > iIndexReal) {
							m_arIndex.set(i, m_arIndex.get(i) - 1);
						}
					}
				}
			}
		}
	}

	/**
	 * Sizes up to 1024 bytes print in bytes, so 1024 gives "1024 B" and 1536 gives "1.50 KB".
	 * Megabytes are computed from the truncated KB count. Formatting uses the default locale, so
	 * the decimal separator can vary.
	 */
	public static String getFileSize(long size) {
		String strSize;
		if (size > 1024) {
			long lKB = size / 1024;
			if (lKB > 1024) {
				float fiMB = (float)lKB / 1024;
				strSize = String.format("%.2f", fiMB);
				strSize += " MB";
			} else {
				float fiKB = (float)size / 1024;
				strSize = String.format("%.2f", fiKB);
				strSize += " KB";
			}
		} else {
			strSize = size + " B";
		}

		return strSize;
	}

	public int getFiles() {
		ArrayList<FileInfo> arFile = super.getFiles(m_strRoot, MuPDFCore.gsa_strDoc);

		int iResult;

		// A null list with a negative status is returned as an error. A null list with a positive
		// status, such as an empty folder, clears the catalogue instead.
		if ((arFile == null) && (m_iLastError < 0)) {
			iResult = m_iLastError;
		} else {
			if ((arFile == null) || (arFile.size() == 0)) {
				removeFile(-1);
			} else {
				if (m_arFileInfo.size() != 0) {
					rebuildFiles(arFile);
				} else {
					addNewFiles(arFile);
				}
				// A rescan resets any active search so that every entry is visible.
				searchFiles(null);
			}

			if (arFile != null) {
				arFile.clear();
			}
			// Returns the number of visible entries.
			iResult = m_arIndex.size();
		}

		return iResult;
	}

	public int addNewFile( String strNewFilenameExt) {
		FileInfo	info;

		// first check if it's a full pathname
		if (strNewFilenameExt.contains("/")) {
			info = getFileInfo(strNewFilenameExt);
		} else {
			info = getFileInfo(m_strRoot + "/" + strNewFilenameExt);
		}
		if (info != null) {
			for (int i = 0; i < MuPDFCore.gsa_strDoc.length; i++) {
				// The extension is compared with each filter after dropping the filter's first
				// character, and the first match sets indexMatched.
				if (info.strExt.toLowerCase().endsWith(MuPDFCore.gsa_strDoc[i].substring(1))) {
					info.indexMatched = i;
					MyFileInfo myInfo = new MyFileInfo(info);
					myInfo.bmp = MainActivity.m_mupdf.getThumbnail(info.strFilename, info.indexMatched);
					// The new entry is appended to the view even while a search is active. The
					// return value is the view size, so the entry sits at that value minus one.
					m_arIndex.add(m_arFileInfo.size());		// new index always located at last
					m_arFileInfo.add(myInfo);
					return m_arIndex.size();
				}
			}
		}

		// Returns -1 when the file is missing, is not a regular file, or matches no document type.
		return -1;
	}

	public MyFileInfo getFile(int index) {
		MyFileInfo f = null;
		// Out-of-range view positions give null here, and -1 from getFileType.
		if ((index >= 0) && (index < m_arIndex.size())) {
			f = m_arFileInfo.get(m_arIndex.get(index));
		}
		return f;

	}

	public String getPathname(int index) {
		String s = null;
		if ((index >= 0) && (index < m_arIndex.size())) {
			MyFileInfo f = m_arFileInfo.get(m_arIndex.get(index));
			s = m_strRoot + "/" + f.strFilename + "." + f.strExt;
		}
		return s;
	}

	public String getFilename(int index) {
		String str = null;
		if ((index >= 0) && (index < m_arIndex.size())) {
			str = m_arFileInfo.get(m_arIndex.get(index)).strFilename;
		}
		return str;
	}

	public Bitmap getFileThumbnail(int index) {
		Bitmap bmp = null;
		if ((index >= 0) && (index < m_arIndex.size())) {
			bmp = m_arFileInfo.get(m_arIndex.get(index)).bmp;
		}
		return bmp;
	}

	public String getFileDescription(int index) {
		String s = null;
		if ((index >= 0) && (index < m_arIndex.size())) {
			s = m_arFileInfo.get(m_arIndex.get(index)).strFileInfo;
		}
		return s;
	}

	public int getFileType(int index) {
		int iType = -1;
		if ((index >= 0) && (index < m_arIndex.size())) {
			iType = m_arFileInfo.get(m_arIndex.get(index)).indexMatched;
		}
		return iType;
	}

	public int searchFiles(String str) {
		if ((str != null) && (str.length() != 0)) {
			String strFind = str.toLowerCase();
			m_arIndex.clear();
			for (int i = 0; i < m_arFileInfo.size(); i++) {
				if (m_arFileInfo.get(i).strForSearch.contains(strFind)) {
					m_arIndex.add(i);
				}
			}
		} else {
			m_arIndex.clear();
			for (int i = 0; i < m_arFileInfo.size(); i++) {
				m_arIndex.add(i);
			}
		}
		return m_arIndex.size();
	}

	public boolean deleteFile(int index) {
		if ((index >= 0) && (index < m_arIndex.size())) {
			int iIndexReal = m_arIndex.get(index);
			MyFileInfo info = m_arFileInfo.get(iIndexReal);
			File f = new File(m_strRoot + "/" + info.strFilename + "." + info.strExt);
			// A file already gone counts as deleted: its thumbnail and entry are dropped and true
			// is returned. false means a bad position or a failed delete.
			if (!f.exists()) {
				MainActivity.m_mupdf.deleteThumbnail(info.strFilename);
				removeFile(index);
				return true;
			} else {
				if (f.delete()) {
					MainActivity.m_mupdf.deleteThumbnail(info.strFilename);
					removeFile(index);
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * strNew is the new name without extension; the old extension is kept.
	 */
	public int renameFile(int index, String strNew) {
		int		iErr;

		if ((index >= 0) && (index < m_arIndex.size())) {
			int iIndexReal = m_arIndex.get(index);
			MyFileInfo info = m_arFileInfo.get(iIndexReal);
			iErr = renameFile(m_strRoot + "/" + info.strFilename + "." + info.strExt, m_strRoot + "/" + strNew + "." + info.strExt);
			if (iErr == FILE_HELPER_SUCCESS) {
				// A thumbnail result of -1 is treated as success. On -2, the thumbnail at the new
				// name is deleted and the rename retried. Any other value is returned as is. The
				// entry is renamed whenever the file rename itself succeeded.
				iErr = MainActivity.m_mupdf.renameThumbnail(info.strFilename, strNew);
				if (iErr == -1) {
					iErr = FILE_HELPER_SUCCESS;
				}
				if (iErr == -2) {
					MainActivity.m_mupdf.deleteThumbnail(strNew);
					iErr = MainActivity.m_mupdf.renameThumbnail(info.strFilename, strNew);
				}
				info.strFilename = strNew;
				info.strForSearch = strNew.toLowerCase();
				m_arFileInfo.set(iIndexReal, info);
			}
		} else {
			iErr = FILE_HELPER_ERROR_PARAMETER;		// parameter error
		}

		return iErr;
	}
}
