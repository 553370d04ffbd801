/*
 * Checks Common's formatters under three locales, MyFileHelper's size strings and SystemInfo's
 * readings. Each test that reads Common or SystemInfo sets its locale qualifier and, once, the
 * 12/24-hour setting, then calls AppHost.launchLogo; the size test launches nothing. Unqualified
 * tests run on Robolectric's default English-US device, 320x470 at 160 dpi.
 */
package com.galnelix.escan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Common's date and time strings follow the device's date order and 12/24-hour setting. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
	/**
	 * 5 March 2024 at the given clock time in the default zone; Calendar months start at 0, while
	 * getDateString takes March as 3.
	 */
	private static long time(int hour, int minute, int second) {
		Calendar c = Calendar.getInstance();
		c.set(2024, Calendar.MARCH, 5, hour, minute, second);
		return c.getTimeInMillis();
	}

	@Test
	public void monthFirstAnd12Hours() throws Exception {
		AppHost.launchLogo();

		assertEquals("03/05/2024", Common.getDateString(2024, 3, 5));
		assertEquals("03/05/2024", Common.getDateString(time(13, 5, 9)));
		// In the 12-hour form, hour 13 is 01 PM and hour 0 is 12 AM.
		assertEquals("01:05:09 PM", Common.getTimeString(13, 5, 9));
		assertEquals("12:30:00 AM", Common.getTimeString(0, 30, 0));
		assertEquals("12:05 PM", Common.getTimeString(12, 5));
		// From milliseconds the fields are unpadded; true keeps the seconds, false drops them.
		assertEquals("1:5:9 PM", Common.getTimeString(time(13, 5, 9), true));
		assertEquals("12:5 PM", Common.getTimeString(time(12, 5, 9), false));
		assertEquals("12:30 AM", Common.getTimeString(time(0, 30, 0), false));
	}

	@Test
	@Config(qualifiers = "en-rGB")
	public void dayFirstAnd24Hours() throws Exception {
		// Set before the launch; left unset, as in the first test, the form is 12-hour.
		Settings.System.putString(AppHost.app().getContentResolver(), Settings.System.TIME_12_24, "24");
		AppHost.launchLogo();

		assertEquals("05/03/2024", Common.getDateString(2024, 3, 5));
		assertEquals("05/03/2024", Common.getDateString(time(13, 5, 9)));
		assertEquals("13:05:09", Common.getTimeString(13, 5, 9));
		assertEquals("00:30", Common.getTimeString(0, 30));
		assertEquals("13:5", Common.getTimeString(time(13, 5, 9), false));
	}

	@Test
	@Config(qualifiers = "ja-rJP")
	public void yearFirstOtherwise() throws Exception {
		AppHost.launchLogo();

		assertEquals("2024/03/05", Common.getDateString(2024, 3, 5));
		assertEquals("2024/03/05", Common.getDateString(time(13, 5, 9)));
	}

	@Test
	public void fileSizeInBytesKilobytesOrMegabytes() {
		// Units change only above 1024: 1025 / 1024 = 1.0009 gives 1.00 KB, 1048576 bytes stay
		// 1024.00 KB, and 3146728 / 1048576 = 3.0009 gives 3.00 MB.
		assertEquals("1024 B", MyFileHelper.getFileSize(1024));
		assertEquals("1.00 KB", MyFileHelper.getFileSize(1025));
		assertEquals("1024.00 KB", MyFileHelper.getFileSize(1024 * 1024));
		assertEquals("1.00 MB", MyFileHelper.getFileSize(1025 * 1024));
		assertEquals("3.00 MB", MyFileHelper.getFileSize(3 * 1024 * 1024 + 1000));
	}

	@Test
	public void systemInfoReadsScreenCpuAndMemory() throws Exception {
		AppHost.launchLogo();

		assertEquals(320, SystemInfo.m_SysInfo.cxScreen);
		assertEquals(470, SystemInfo.m_SysInfo.cyScreen);
		assertEquals(160f, SystemInfo.m_SysInfo.xdpi, 0f);
		assertTrue(SystemInfo.m_SysInfo.iCpuCount >= 1);
		assertEquals(SystemInfo.m_SysInfo.iCpuCount, SystemInfo.gsm_arBogoMIPS.length);
		assertTrue(SystemInfo.m_SysInfo.iMemTotal > 0);
		int free = SystemInfo.getFreeMemory(true);
		assertTrue(free > 0 && free <= SystemInfo.m_SysInfo.iMemTotal);
	}
}
