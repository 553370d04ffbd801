package com.galnelix.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * This installation's id: a random UUID, made on the first call and kept in the app's files
 * folder, so that later calls and later starts return the same id.
 */
public class Installation {
	private static final String INSTALLATION = "INSTALLATION";

	public synchronized static String id(Context context) {
		File file = new File(context.getFilesDir(), INSTALLATION);
		try {
			if (!file.exists()) {
				FileOutputStream out = new FileOutputStream(file);
				out.write(UUID.randomUUID().toString().getBytes());
				out.close();
			}
			FileInputStream in = new FileInputStream(file);
			byte[] bytes = new byte[(int) file.length()];
			int iRead = in.read(bytes);
			in.close();
			return new String(bytes, 0, iRead);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
