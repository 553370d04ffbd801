/*
 * Drives MainActivity through the callbacks of its static m_plkNtl and checks the screen and the
 * file list, while the last test calls PlkNtl's native methods directly. launch turns Wi-Fi on
 * before starting MainActivity through the shared AppHost, which tearDown stops after each test.
 */
package com.galnelix.escan;

import static com.galnelix.escan.AppHost.visibility;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.galnelix.qdrd.PlkNtl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NtlTest {
	private final AppHost host = new AppHost();

	@After
	public void tearDown() {
		host.stop();
	}

	private MainActivity launch() throws Exception {
		AppHost.wifi(true);
		return host.launch();
	}

	@Test
	public void sendFileRequestAllowsANameInsideEscanAndRefusesOneOutside() throws Exception {
		MainActivity main = launch();
		String dir = main.m_strEscanPath + "/";

		// The reply is a flag, 1 allowed or 0 refused, then "|" and the folder in m_strEscanPath
		// with a trailing slash. "../eScan2/scan.pdf" names a sibling folder whose name starts
		// with eScan, so a bare prefix comparison of paths would not refuse it.
		assertEquals("1|" + dir, MainActivity.m_plkNtl.SendFileRequest("scanner", "scan.pdf", "", (short) 0));
		assertEquals("0|" + dir, MainActivity.m_plkNtl.SendFileRequest("scanner", "../scan.pdf", "", (short) 0));
		assertEquals("0|" + dir, MainActivity.m_plkNtl.SendFileRequest("scanner", "../eScan2/scan.pdf", "", (short) 0));
	}

	@Test
	public void receiveFileResultShowsProgressAndAt100ListsTheFile() throws Exception {
		MainActivity main = launch();

		MainActivity.m_plkNtl.ReceiveFileResult("scanner", "scan.pdf", 0, (short) 40);
		AppHost.idle();
		assertEquals(View.VISIBLE, visibility(main, R.id.getFileLayout));
		assertEquals(40, ((android.widget.ProgressBar) main.findViewById(R.id.getFileProgress)).getProgress());
		assertEquals("40 %", ((TextView) main.findViewById(R.id.ProgBarPercentage)).getText().toString());

		// While a file comes in, edit mode is refused.
		shadowOf(main).clickMenuItem(R.id.action_open);
		assertFalse(main.m_bOpenEdit);

		// The file is made before the 100 report so that it is there to be listed; the list shows
		// the name without its extension.
		AppHost.file("scan.pdf", new byte[10]);
		MainActivity.m_plkNtl.ReceiveFileResult("scanner", "scan.pdf", 1, (short) 100);
		AppHost.idle();
		assertEquals(View.INVISIBLE, visibility(main, R.id.getFileLayout));
		assertEquals("scan", AppHost.names(main));
	}

	@Test
	public void tenSecondsWithoutProgressHideTheProgress() throws Exception {
		MainActivity main = launch();
		long start = System.currentTimeMillis();

		MainActivity.m_plkNtl.ReceiveFileResult("scanner", "scan.pdf", 0, (short) 30);
		AppHost.idle();
		assertEquals(View.VISIBLE, visibility(main, R.id.getFileLayout));
		// Waits until the layout hides; the 8500 ms floor only proves it was not hidden early,
		// leaving slack under the ten seconds of the test's name.
		AppHost.await(() -> visibility(main, R.id.getFileLayout) == View.INVISIBLE);
		assertTrue(System.currentTimeMillis() - start >= 8500);
		assertEquals(View.INVISIBLE, visibility(main, R.id.ProgBarPercentage));
		// No file was created, so the list stays empty.
		assertEquals("", AppHost.names(main));
	}

	/**
	 * Callback class for initNtl: PlkNtl.LibcException reaches the static method of that name on
	 * the class given last, as calls shows.
	 */
	public static class Libc {
		static int calls;

		public static void LibcException() {
			calls++;
		}
	}

	@Test
	public void plkNtlCallsReachTheNativeSide() {
		PlkNtl ntl = new PlkNtl();

		assertTrue(ntl.initNtl(Libc.class));
		assertTrue(ntl.EnumLocalNetwork());
		assertTrue(ntl.runServer("0123456789ABCDEF", "desk", "0.0.0.0"));
		assertEquals(0, ntl.updateServiceName("office"));
		assertEquals(0, ntl.sendInvitation());
		assertEquals(0, ntl.searchDevice());
		assertEquals(0, ntl.EnumConnectedDeviceId());
		// No scanner answers here.
		assertEquals(-1, ntl.connect("scanner"));
		assertEquals(-1, ntl.certifyDevice("scanner", "code", "password"));
		assertEquals(-1, ntl.login("scanner", "password"));
		assertEquals(-1, ntl.sendFile("scanner", "/storage/sdcard0/eScan/scan.pdf"));
		assertEquals(-1, ntl.disConnect("scanner"));
		assertEquals(0, ntl.stopServer());

		PlkNtl.LibcException();
		assertEquals(1, Libc.calls);
		// MyNtlListener has no such method, so the next call only logs under the tag PlkNtl.
		assertTrue(ntl.initNtl(MyNtlListener.class));
		PlkNtl.LibcException();
		assertTrue(ShadowLog.getLogsForTag("PlkNtl").stream().anyMatch(item -> item.msg.contains("not found method:LibcException")));

		// A second close still returns true.
		assertTrue(ntl.close());
		assertTrue(ntl.close());
		ntl.recycle();
	}
}
