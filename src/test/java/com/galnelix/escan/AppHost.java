/*
 * Shared test helpers. One instance holds the activity and service controllers that launch builds,
 * and stop tears down exactly those, so launch must come first. The static helpers set WiFi state,
 * write files under the eScan folder, drive the main looper, and read MainActivity's list by
 * position or by shown name.
 */
package com.galnelix.escan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.galnelix.alljoyn.AlljoynService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Plays Android's part for the start and the tests: launches the app from its manifest's launcher
 * intent, lets LogoActivity's one-second handler open MainActivity, and creates AlljoynService
 * when MainActivity asks for it with startService, which Robolectric only records.
 */
class AppHost {
	/**
	 * Null until launch. A test that destroys the activity itself sets this to null, so stop does
	 * not destroy it twice.
	 */
	ActivityController<MainActivity> main;
	/**
	 * Stays null when MainActivity did not start AlljoynService.
	 */
	ServiceController<AlljoynService> service;

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void wifi(boolean on) {
		NetworkInfo.State state = on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, state);
		// Replaces the WiFi network info in the shadow ConnectivityManager so the app sees WiFi as
		// connected or not. Call this before launch.
		shadowOf(app().getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
	}

	static File escan(String name) {
		// Paths are relative to eScan on external storage; a name with a slash reaches a
		// subfolder, as in "Thumbnail/page.png".
		return new File(Environment.getExternalStorageDirectory(), "eScan/" + name);
	}

	/** A file in the eScan folder: a 40x20 image for .jpg and .png, else the given bytes. */
	static File file(String name, byte... data) throws IOException {
		File file = escan(name);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// The suffix check is case-sensitive, so a name ending in ".PNG" gets the given bytes,
		// which are empty if none were passed.
		if (name.endsWith(".jpg") || name.endsWith(".png")) {
			Bitmap bmp = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
			bmp.eraseColor(0xFF3366CC);
			bmp.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		} else {
			out.write(data);
		}
		out.close();
		return file;
	}

	static Activity start(Intent intent) throws ClassNotFoundException {
		// Loads the activity class named by the intent's component, so the launcher intent can be
		// started without naming its activity here.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static Activity launchLogo() throws ClassNotFoundException {
		return start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
	}

	MainActivity launch() throws ClassNotFoundException {
		Activity logo = launchLogo();
		// Moving the clock on one second lets LogoActivity's delayed handler run and record the
		// start of MainActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		main = Robolectric.buildActivity(MainActivity.class, shadowOf(logo).getNextStartedActivity()).setup();
		Intent started = shadowOf(app()).getNextStartedService();
		if (started != null && started.getComponent().getClassName().equals(AlljoynService.class.getName())) {
			// create runs only the service's onCreate, not onStartCommand.
			service = Robolectric.buildService(AlljoynService.class, started).create();
		}
		idle();
		return main.get();
	}

	/** Ends the app as its process would end. */
	void stop() {
		if (main != null) {
			main.pause().stop().destroy();
		}
		if (service != null) {
			service.destroy();
		}
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until done holds, for up to 15 seconds. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// Each round runs the main-looper work posted so far, then sleeps 10 ms so that bus
		// threads can progress. A timeout throws AssertionError.
		for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(10)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			idle();
		}
	}

	static int visibility(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	/** The names that MainActivity's list shows, in order. */
	static String names(MainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.ListView);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Names are joined by single spaces, and an empty list gives "".
			names.append(names.length() == 0 ? "" : " ").append(((FileInfo) list.getAdapter().getItem(i)).strFilename);
		}
		return names.toString();
	}

	/**
	 * Matches on MainActivity.m_Myhelp's name for each index below m_arList's count, and fails if
	 * no index matches.
	 */
	static int position(MainActivity main, String name) {
		for (int i = 0; i < main.m_arList.getCount(); i++) {
			if (name.equals(MainActivity.m_Myhelp.getFilename(i))) {
				return i;
			}
		}
		throw new AssertionError(name + " is not listed");
	}

	static View row(MainActivity main, int position) {
		ListView list = (ListView) main.findViewById(R.id.ListView);
		// Passing a null convertView builds a fresh row view for the position, whether or not that
		// row is on screen.
		return list.getAdapter().getView(position, null, list);
	}
}
