/*
 * Checks RenameActivity as MainActivity opens it in edit mode for the checked files: it shows one
 * file at a time with its name prefilled, renames the file and its PNG in the Thumbnail folder on
 * OK, passes a file with the cancel button and ends on stop. AppHost.file makes the files before
 * the launch, and rows are found by name without extension.
 */
package com.galnelix.escan;

import static com.galnelix.escan.AppHost.file;
import static com.galnelix.escan.AppHost.position;
import static com.galnelix.escan.AppHost.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RenameActivityTest {
	private final AppHost host = new AppHost();

	@After
	public void tearDown() {
		host.stop();
	}

	/** Checks the files in edit mode and opens RenameActivity with the rename button. */
	private RenameActivity rename(String... names) throws Exception {
		MainActivity main = host.launch();
		shadowOf(main).clickMenuItem(R.id.action_open);
		for (String name : names) {
			row(main, position(main, name)).findViewById(R.id.fileCheck).performClick();
		}
		main.findViewById(R.id.imageConfig).performClick();
		// The rename button only asks for the activity; AppHost.start creates it from the recorded
		// intent.
		return (RenameActivity) AppHost.start(shadowOf(main).getNextStartedActivity());
	}

	private static String shown(RenameActivity rename) {
		return ((TextView) rename.findViewById(R.id.textConfigName)).getText().toString();
	}

	private static void ok(RenameActivity rename, String name) {
		((EditText) rename.findViewById(R.id.editConfigName)).setText(name);
		rename.findViewById(R.id.btnConfigOk).performClick();
	}

	@Test
	public void okRenamesFileAndThumbnailSkipPassesAFileAndStopEnds() throws Exception {
		file("a.jpg");
		file("b.jpg");
		file("c.jpg");
		RenameActivity rename = rename("a", "b", "c");
		// The order the files are shown in is not fixed here, so each name is read off the screen.
		String first = shown(rename);
		assertEquals(first, ((EditText) rename.findViewById(R.id.editConfigName)).getText().toString());
		assertEquals(View.VISIBLE, rename.findViewById(R.id.btnConfigCancel).getVisibility());

		ok(rename, "renamed");
		assertFalse(AppHost.escan(first + ".jpg").exists());
		assertTrue(AppHost.escan("renamed.jpg").exists());
		assertFalse(AppHost.escan("Thumbnail/" + first + ".png").exists());
		assertTrue(AppHost.escan("Thumbnail/renamed.png").exists());

		String second = shown(rename);
		rename.findViewById(R.id.btnConfigCancel).performClick();
		String third = shown(rename);
		assertFalse(third.equals(second));
		// On the last of the three files the cancel button is gone.
		assertEquals(View.GONE, rename.findViewById(R.id.btnConfigCancel).getVisibility());
		rename.findViewById(R.id.btnConfigStop).performClick();
		assertTrue(rename.isFinishing());
		assertTrue(AppHost.escan(second + ".jpg").exists());
		assertTrue(AppHost.escan(third + ".jpg").exists());

		// Pausing and resuming MainActivity reloads its list, which still holds three files, one
		// of them renamed.
		host.main.pause().resume();
		assertEquals(3, AppHost.names(host.main.get()).split(" ").length);
		assertTrue(AppHost.names(host.main.get()).contains("renamed"));
	}

	@Test
	public void aNameThatIsTakenIsRefused() throws Exception {
		File a = file("a.jpg");
		File b = file("b.jpg");
		RenameActivity rename = rename("a");

		// b is taken, so nothing moves: both files and a's thumbnail stay, and with its only file
		// done the activity finishes.
		ok(rename, "b");
		assertTrue(a.exists());
		assertTrue(b.exists());
		assertTrue(AppHost.escan("Thumbnail/a.png").exists());
		assertTrue(rename.isFinishing());
	}
}
