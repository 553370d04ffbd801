/*
 * Stand-in for MuPDF's MuPDFCore, Artifex's document renderer, which is not served in the form
 * this app calls. It keeps one thumbnail per document name in the thumbnail folder. A JPG or PNG
 * page is the image itself, decoded by Android; a PDF or TIFF page is a plain page-coloured
 * bitmap, since no renderer is rebuilt here.
 */
package com.artifex.mupdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MuPDFCore {
	/** Lower-case extension filters, in the order of MainActivity.m_arDocType. */
	public static String[] gsa_strDoc = new String[] {".pdf", ".jpg", ".png", ".tiff"};

	private static final int PAGE_COLOR = 0xFFE0E0E0;
	private static final int PAGE_WIDTH = 210;
	private static final int PAGE_HEIGHT = 297;

	private String m_strDocFolder;
	private String m_strThumbnailFolder;
	private int m_iIconWidth;
	private int m_iIconHeight;

	public MuPDFCore(Context context, String docFolder, String thumbnailFolder, int iconWidth, int iconHeight) {
		m_strDocFolder = docFolder;
		m_strThumbnailFolder = thumbnailFolder;
		m_iIconWidth = iconWidth;
		m_iIconHeight = iconHeight;
	}

	private File thumbnailFile(String name) {
		return new File(m_strThumbnailFolder, name + ".png");
	}

	/** The kept thumbnail, or a new one made and kept when there is none. */
	public Bitmap getThumbnail(String name, int type) {
		File file = thumbnailFile(name);
		Bitmap bmp = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
		if (bmp == null) {
			bmp = getThumbnailInternal(name, type, 0);
		}
		return bmp;
	}

	/** Makes the thumbnail anew, turned by rotate degrees, and keeps it. */
	public Bitmap getThumbnailInternal(String name, int type, int rotate) {
		Bitmap bmp = getPage(m_strDocFolder + "/" + name + gsa_strDoc[type], m_iIconWidth, m_iIconHeight, rotate);
		try {
			FileOutputStream out = new FileOutputStream(thumbnailFile(name));
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmp;
	}

	public void deleteThumbnail(String name) {
		thumbnailFile(name).delete();
	}

	/** 0 done, -1 no thumbnail to rename, -2 a thumbnail of the new name is in the way. */
	public int renameThumbnail(String oldName, String newName) {
		File from = thumbnailFile(oldName);
		File to = thumbnailFile(newName);
		if (!from.exists()) {
			return -1;
		}
		if (to.exists()) {
			return -2;
		}
		return from.renameTo(to) ? 0 : -1;
	}

	/** The document's page, turned by rotate degrees and fitted into width x height. */
	static Bitmap getPage(String path, int width, int height, int rotate) {
		String ext = path.toLowerCase();
		Bitmap page = ext.endsWith(".jpg") || ext.endsWith(".png") ? BitmapFactory.decodeFile(path) : null;
		if (page == null) {
			page = Bitmap.createBitmap(PAGE_WIDTH, PAGE_HEIGHT, Bitmap.Config.ARGB_8888);
			page.eraseColor(PAGE_COLOR);
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(rotate);
		RectF bounds = new RectF(0, 0, page.getWidth(), page.getHeight());
		matrix.mapRect(bounds);
		float scale = Math.min(width / bounds.width(), height / bounds.height());
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(page, 0, 0, page.getWidth(), page.getHeight(), matrix, true);
	}
}
