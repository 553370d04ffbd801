package com.galnelix.escan;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start, with Robolectric as its host (README: mvn -B -q test -Dtest=Start): AppHost
 * launches it as Android would, and this prints what the main screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		MainActivity main = new AppHost().launch();
		System.out.println("eScan folder: " + main.m_strEscanPath);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
		}
		for (int i = 0; i < main.m_arList.getCount(); i++) {
			View row = AppHost.row(main, i);
			System.out.println(((TextView) row.findViewById(R.id.fileName)).getText() + "  " + ((TextView) row.findViewById(R.id.fileTypeDateSize)).getText());
		}
		TextView noFiles = (TextView) main.findViewById(R.id.textNoFiles);
		if (noFiles.getVisibility() == View.VISIBLE) {
			System.out.println(noFiles.getText());
		}
	}
}
