/*
 * Checks what MainActivity sets up at start on the device side. That covers the no-WiFi warning
 * versus a running Ntl server, the 16-character device id built from the WiFi MAC and the
 * Installation id, and the device name from a Google account or from settings. It also covers the
 * back-key exit that stops AlljoynService. Each test launches through AppHost, and tearDown stops
 * whatever that launch created.
 */
package com.galnelix.escan;

import static com.galnelix.escan.AppHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.galnelix.util.Installation;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
	private final AppHost host = new AppHost();

	@After
	public void tearDown() {
		host.stop();
	}

	private static boolean logged(String tag, String message) {
		// Requires an exact match on both the tag and the whole message.
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(message));
	}

	/**
	 * Builds the expected id: the MD5 of the UTF-8 text as 32 zero-padded lowercase hex digits,
	 * then characters 8 to 23 in upper case. BigInteger with signum 1 reads the digest as
	 * positive, so no minus sign appears.
	 */
	private static String md5Id(String text) throws Exception {
		byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		return String.format("%032x", new BigInteger(1, md5)).substring(8, 24).toUpperCase();
	}

	@Test
	public void withoutWifiAWarningAndNoNtlServer() throws Exception {
		AppHost.wifi(false);
		MainActivity main = host.launch();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(main.getString(R.string.noConnection), shadowOf(dialog).getMessage().toString());
		// m_fWifi is static and reflects the WiFi state seen at start.
		assertFalse(MainActivity.m_fWifi);
		assertTrue(logged("MainActiviy", "initPlkNtl() fail"));
	}

	@Test
	public void withWifiTheNtlServerRuns() throws Exception {
		AppHost.wifi(true);
		MainActivity main = host.launch();

		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(MainActivity.m_fWifi);
		assertFalse(logged("MainActiviy", "initPlkNtl() fail"));
		// Calling initPlkNtl again after a launch with WiFi still reports success.
		assertTrue(main.initPlkNtl());
	}

	@Test
	public void deviceIdIsTheMd5OfMacAndInstallationIdAndNamesTheDevice() throws Exception {
		// The MAC is read from the same shadow WifiManager the app uses, before launch.
		String mac = app().getSystemService(WifiManager.class).getConnectionInfo().getMacAddress();
		MainActivity main = host.launch();
		String uuid = Installation.id(app());

		// Colons are stripped from the MAC and dashes from the UUID, and the two are concatenated
		// in that order before hashing.
		assertEquals(md5Id(mac.replace(":", "") + uuid.replace("-", "")), main.m_strMac);
		assertTrue(main.m_strMac.matches("[0-9A-F]{16}"));
		assertEquals(Build.MODEL + " (" + main.m_strMac + ")", MainActivity.m_strDeviceName);

		host.stop();
		// The id is the same after a relaunch, because the installation id is kept in a file
		// rather than made anew.
		assertEquals(main.m_strMac, host.launch().m_strMac);
	}

	@Test
	public void withoutMacTheIdHashesTheInstallationIdAlone() throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		// With a null MAC, only the installation id is hashed.
		shadowOf(info).setMacAddress(null);
		shadowOf(app().getSystemService(WifiManager.class)).setConnectionInfo(info);
		MainActivity main = host.launch();

		assertEquals(md5Id(Installation.id(app()).replace("-", "")), main.m_strMac);
	}

	@Test
	public void aGoogleAccountNamesTheDeviceBeforeTheId() throws Exception {
		// A com.google account's name takes the place of the id inside the brackets.
		shadowOf(AccountManager.get(app())).addAccount(new Account("someone@example.com", "com.google"));
		host.launch();

		assertEquals(Build.MODEL + " (someone@example.com)", MainActivity.m_strDeviceName);
	}

	@Test
	public void settingsShowVersionAndNameAndDoneSetsANameThatTheNextStartUses() throws Exception {
		AppHost.wifi(true);
		MainActivity main = host.launch();
		shadowOf(main).clickMenuItem(R.id.action_settings);
		// The settings item starts SetActivity, which is built here from the recorded intent.
		ActivityController<SetActivity> set = Robolectric.buildActivity(SetActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		TextView name = (TextView) set.get().findViewById(R.id.textAboutDName);
		EditText edit = (EditText) set.get().findViewById(R.id.editAboutDName);

		assertEquals("1.0", ((TextView) set.get().findViewById(R.id.textVersion)).getText().toString());
		assertEquals(MainActivity.m_strDeviceName, name.getText().toString());
		assertEquals(View.INVISIBLE, edit.getVisibility());

		// Clicking the name hides it and shows the edit box; DONE copies the text into the static
		// device name and back into the label.
		name.performClick();
		assertEquals(View.VISIBLE, edit.getVisibility());
		assertEquals(View.INVISIBLE, name.getVisibility());
		edit.setText("Office desk");
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("Office desk", MainActivity.m_strDeviceName);
		assertEquals("Office desk", name.getText().toString());
		assertEquals(View.VISIBLE, name.getVisibility());

		set.pause().stop().destroy();
		// Once SetActivity is destroyed, the name is found in the "Setting" preferences under
		// "DeviceName".
		assertEquals("Office desk", app().getSharedPreferences("Setting", Context.MODE_PRIVATE).getString("DeviceName", ""));
		host.stop();
		// Clearing the static makes the next launch read the saved name instead of keeping the old
		// value.
		MainActivity.m_strDeviceName = null;
		host.launch();
		assertEquals("Office desk", MainActivity.m_strDeviceName);
	}

	@Test
	public void backAsksFirstAndOkClosesTheAppAndStopsTheAlljoynService() throws Exception {
		MainActivity main = host.launch();

		// Back is consumed, returning true, and a confirm dialog appears instead of the activity
		// finishing.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.exitProgram), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.idle();
		assertFalse(main.isFinishing());

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertTrue(main.isFinishing());

		// The test destroys the activity itself and nulls host.main so tearDown will not destroy
		// it again. Destroying it makes AlljoynService stop itself, and ShadowProcess records that
		// the process was killed.
		host.main.pause().stop().destroy();
		host.main = null;
		assertTrue(shadowOf(host.service.get()).isStoppedBySelf());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
