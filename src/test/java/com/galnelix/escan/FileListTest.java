/*
 * Drives MainActivity's document list over files made in the eScan folder before launch. The tests
 * cover which files are listed and how a row shows them, search, and edit mode with its check
 * boxes and action buttons. They also cover sharing, confirmed deletes, MyFileHelper's index
 * behavior after a delete or rename, and a viewer turn that remakes a thumbnail. Rows are found by
 * name through AppHost.position, and sorted compares name lists regardless of order, since the
 * tests do not fix the order. tearDown stops the app after each test.
 */
package com.galnelix.escan;

import static com.galnelix.escan.AppHost.file;
import static com.galnelix.escan.AppHost.names;
import static com.galnelix.escan.AppHost.position;
import static com.galnelix.escan.AppHost.row;
import static com.galnelix.escan.AppHost.visibility;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.artifex.mupdf.MuPDFActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FileListTest {
	private final AppHost host = new AppHost();

	@After
	public void tearDown() {
		host.stop();
	}

	private static String sorted(String names) {
		// Splitting "" yields one empty part, so an empty list still compares equal to "".
		String[] parts = names.split(" ");
		Arrays.sort(parts);
		return String.join(" ", parts);
	}

	private static void check(MainActivity main, String name) {
		// Clicks the check box on a fresh row for the named file; a second click unchecks it.
		row(main, position(main, name)).findViewById(R.id.fileCheck).performClick();
	}

	private static void menu(MainActivity main, int id) {
		shadowOf(main).clickMenuItem(id);
	}

	@Test
	public void listsDocumentsWithThumbnailNameDateSizeAndType() throws Exception {
		File jpg = file("page.jpg");
		file("scan.v2.pdf", new byte[1536]);
		// This file is empty and has an upper-case suffix, yet it is listed, so listing goes by
		// suffix in any case rather than by content. The .txt file is left out.
		file("UPPER.PNG");
		file("fax.tiff", new byte[10]);
		file("notes.txt", new byte[10]);

		MainActivity main = host.launch();

		assertTrue(AppHost.escan("Thumbnail").isDirectory());
		// Only the last extension is dropped, so "scan.v2.pdf" shows as "scan.v2".
		assertEquals("UPPER fax page scan.v2", sorted(names(main)));
		assertEquals(View.INVISIBLE, visibility(main, R.id.textNoFiles));
		View row = row(main, position(main, "page"));
		assertEquals("page", ((TextView) row.findViewById(R.id.fileName)).getText().toString());
		assertEquals(Common.getDateString(jpg.lastModified()) + ", " + MyFileHelper.getFileSize(jpg.length()) + ", JPG",
				((TextView) row.findViewById(R.id.fileTypeDateSize)).getText().toString());
		// 1536 bytes divided by 1024 gives 1.5, which shows as "1.50 KB".
		assertTrue(((TextView) row(main, position(main, "scan.v2")).findViewById(R.id.fileTypeDateSize)).getText().toString().endsWith(", 1.50 KB, PDF"));
		// The 40x20 page fitted into the 80x80 icon, and kept in the thumbnail folder.
		Bitmap image = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.fileImage)).getDrawable()).getBitmap();
		// The longer side, 40, scales by 2 to reach 80, so the height goes from 20 to 40.
		assertEquals(80, image.getWidth());
		assertEquals(40, image.getHeight());
		// The stored thumbnail is a PNG named after the file without its extension.
		assertEquals(80, BitmapFactory.decodeFile(AppHost.escan("Thumbnail/page.png").getPath()).getWidth());
		// Check boxes stay hidden outside edit mode.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.fileCheck).getVisibility());
	}

	@Test
	public void emptyFolderShowsTheNoFilesNotice() throws Exception {
		MainActivity main = host.launch();

		assertEquals(View.VISIBLE, visibility(main, R.id.textNoFiles));
		assertEquals(0, main.m_arList.getCount());
		// Search is disabled when there is nothing to filter.
		assertFalse(main.findViewById(R.id.editTSearch).isEnabled());
	}

	@Test
	public void searchFiltersByAnyCaseOfPartOfTheName() throws Exception {
		file("Alpha.pdf", new byte[1]);
		file("beta.jpg");
		file("alphabet.png");
		MainActivity main = host.launch();
		EditText search = (EditText) main.findViewById(R.id.editTSearch);

		// Filtering is a case-insensitive substring match that takes effect on each setText: "ALP"
		// keeps Alpha and alphabet but drops beta.
		search.setText("ALP");
		assertEquals("Alpha alphabet", sorted(names(main)));
		search.setText("ALPHAB");
		assertEquals("alphabet", names(main));
		search.setText("x");
		assertEquals("", names(main));
		// An empty search shows every file again.
		search.setText("");
		assertEquals("Alpha alphabet beta", sorted(names(main)));
	}

	@Test
	public void editModeFromMenuChecksSelectsAllAndCancels() throws Exception {
		file("a.pdf", new byte[1]);
		file("b.pdf", new byte[1]);
		MainActivity main = host.launch();

		// Edit mode shows the config bar and the check boxes. The three actions stay disabled
		// until a row is checked, and search is disabled meanwhile.
		menu(main, R.id.action_open);
		assertEquals(View.VISIBLE, visibility(main, R.id.RelativeConfig));
		assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.fileCheck).getVisibility());
		assertFalse(main.findViewById(R.id.imageConfig).isEnabled());
		assertFalse(main.findViewById(R.id.imageShare).isEnabled());
		assertFalse(main.findViewById(R.id.imageTrash).isEnabled());
		assertFalse(main.findViewById(R.id.editTSearch).isEnabled());

		check(main, "a");
		assertTrue(main.findViewById(R.id.imageConfig).isEnabled());
		assertTrue(main.findViewById(R.id.imageShare).isEnabled());
		assertTrue(main.findViewById(R.id.imageTrash).isEnabled());
		// Unchecking the only checked row disables the actions again.
		check(main, "a");
		assertFalse(main.findViewById(R.id.imageTrash).isEnabled());

		// btnAll toggles: the first click sets every m_iNowCheck entry to 1, and the second sets
		// them all back to 0.
		main.findViewById(R.id.btnAll).performClick();
		assertArrayEquals(new int[] {1, 1}, main.m_iNowCheck);
		assertTrue(((CheckBox) row(main, 1).findViewById(R.id.fileCheck)).isChecked());
		main.findViewById(R.id.btnAll).performClick();
		assertArrayEquals(new int[] {0, 0}, main.m_iNowCheck);

		check(main, "b");
		// Cancel clears every check, hides the bar and the trash, re-enables search, and puts
		// action_open back in the menu in place of action_close.
		main.findViewById(R.id.btnCancel).performClick();
		assertEquals(View.GONE, visibility(main, R.id.RelativeConfig));
		assertEquals(View.INVISIBLE, visibility(main, R.id.imageTrash));
		assertArrayEquals(new int[] {0, 0}, main.m_iNowCheck);
		assertTrue(main.findViewById(R.id.editTSearch).isEnabled());
		assertEquals(null, shadowOf(main).getOptionsMenu().findItem(R.id.action_close));
		assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.action_open) != null);
	}

	@Test
	public void longPressOpensEditModeWithThatRowChecked() throws Exception {
		file("a.pdf", new byte[1]);
		file("b.pdf", new byte[1]);
		MainActivity main = host.launch();
		ListView list = (ListView) main.findViewById(R.id.ListView);

		// The listener is called directly with a null view, and only the position is used here.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position(main, "b"), 0);

		assertTrue(main.m_bOpenEdit);
		// m_iNowCheck is indexed by list position.
		assertEquals(1, main.m_iNowCheck[position(main, "b")]);
		assertEquals(0, main.m_iNowCheck[position(main, "a")]);
		assertTrue(main.findViewById(R.id.imageShare).isEnabled());
		assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.action_close) != null);
	}

	private static Intent share(MainActivity main, String... checked) {
		// Cancelling and reopening edit mode first clears any checks left by an earlier call, so
		// only the given names are shared.
		main.findViewById(R.id.btnCancel).performClick();
		menu(main, R.id.action_open);
		for (String name : checked) {
			check(main, name);
		}
		main.findViewById(R.id.imageShare).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The real send intent is wrapped in the chooser as EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		return send;
	}

	@Test
	public void shareSendsTheCheckedFilesTypedPdfWithAPdfOrTiffElseImage() throws Exception {
		File pdf = file("doc.pdf", new byte[1]);
		File jpg = file("photo.jpg");
		file("art.png");
		file("fax.tiff", new byte[1]);
		MainActivity main = host.launch();

		Intent send = share(main, "doc", "photo");
		// A PDF among the checked files makes the type application/pdf even when a JPG is also
		// checked.
		assertEquals("application/pdf", send.getType());
		ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(2, uris.size());
		assertTrue(uris.contains(Uri.fromFile(pdf)));
		assertTrue(uris.contains(Uri.fromFile(jpg)));

		assertEquals("application/pdf", share(main, "fax").getType());
		assertEquals("application/pdf", share(main, "fax", "art").getType());
		assertEquals("image/*", share(main, "photo", "art").getType());
	}

	@Test
	public void deleteAfterConfirmingRemovesFilesAndThumbnailsAndEndsEditModeWhenNoneAreLeft() throws Exception {
		File a = file("a.jpg");
		File b = file("b.pdf", new byte[1]);
		MainActivity main = host.launch();
		menu(main, R.id.action_open);

		check(main, "a");
		main.findViewById(R.id.imageTrash).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.delete), shadowOf(dialog).getMessage().toString());
		// The negative button leaves the file in place.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.idle();
		assertTrue(a.exists());

		main.findViewById(R.id.imageTrash).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		// Confirming deletes the checked file and its thumbnail only. Edit mode stays open while
		// files remain.
		assertFalse(a.exists());
		assertFalse(AppHost.escan("Thumbnail/a.png").exists());
		assertTrue(AppHost.escan("Thumbnail/b.png").exists());
		assertEquals("b", names(main));
		assertTrue(main.m_bOpenEdit);

		check(main, "b");
		main.findViewById(R.id.imageTrash).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertFalse(b.exists());
		assertEquals("", names(main));
		// Deleting the last file ends edit mode, hides the bar, and shows the no-files notice.
		assertFalse(main.m_bOpenEdit);
		assertEquals(View.VISIBLE, visibility(main, R.id.textNoFiles));
		assertEquals(View.GONE, visibility(main, R.id.RelativeConfig));
	}

	@Test
	public void afterADeleteTheOtherFilesKeepTheirPlacesAndARenamedFileIsFoundByItsNewName() throws Exception {
		file("a.pdf", new byte[1]);
		file("b.pdf", new byte[1]);
		file("c.pdf", new byte[1]);
		host.launch();
		// m_Myhelp is static and holds the list by index, so its operations can be tested here
		// without the UI.
		MyFileHelper helper = MainActivity.m_Myhelp;
		String second = helper.getFilename(1);
		String third = helper.getFilename(2);

		// Deleting index 0 moves each later name down by one place.
		assertTrue(helper.deleteFile(0));
		assertEquals(second, helper.getFilename(0));
		assertEquals(third, helper.getFilename(1));

		// Renames what is now at index 1, the former third file. searchFiles then gives 1 for the
		// new name in upper case and 0 for the old name.
		assertEquals(FileHelper.FILE_HELPER_SUCCESS, helper.renameFile(1, "renamed"));
		assertEquals(1, helper.searchFiles("RENAMED"));
		assertEquals(0, helper.searchFiles(third));
	}

	@Test
	public void viewerTurnReturnsOneAndTheThumbnailIsMadeAgainTurned() throws Exception {
		File jpg = file("page.jpg");
		file("other.pdf", new byte[1]);
		MainActivity main = host.launch();
		ListView list = (ListView) main.findViewById(R.id.ListView);

		// A click on the image row still opens MuPDFActivity with ACTION_VIEW on the file's path.
		list.performItemClick(null, position(main, "page"), 0);
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(MuPDFActivity.class.getName(), view.getComponent().getClassName());
		assertEquals(jpg.getPath(), view.getData().getPath());

		// The list activity is paused, as it would be when the viewer covers it.
		host.main.pause();
		MuPDFActivity viewer = (MuPDFActivity) AppHost.start(view);
		ArrayList<View> found = new ArrayList<>();
		// The rotate button is found by its text; one click sets the static m_iRotate to 90.
		viewer.getWindow().getDecorView().findViewsWithText(found, "Rotate right", View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		assertEquals(90, MuPDFActivity.m_iRotate);
		viewer.finish();
		// Finishing after a turn sets result code 1.
		assertEquals(1, shadowOf(viewer).getResultCode());

		// receiveResult hands the viewer's result back to MainActivity together with the intent
		// that started it.
		shadowOf(main).receiveResult(view, shadowOf(viewer).getResultCode(), null);
		host.main.resume();
		Bitmap image = ((BitmapDrawable) ((ImageView) row(main, position(main, "page")).findViewById(R.id.fileImage)).getDrawable()).getBitmap();
		// The 40x20 image turned a quarter becomes 20x40, and fitting that into 80x80 scales it by
		// 2 to 40x80.
		assertEquals(40, image.getWidth());
		assertEquals(80, image.getHeight());
		assertEquals(80, BitmapFactory.decodeFile(AppHost.escan("Thumbnail/page.png").getPath()).getHeight());
	}
}
