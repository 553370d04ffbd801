/*
 * Checks that the launcher activity picks its logo background by the screen's aspect ratio and,
 * after one second on the main looper, starts MainActivity and finishes. Each test launches
 * through AppHost.launchLogo and reads the drawable's intrinsic size, which tells the 3:4, 16:9
 * and 9:16 logos apart.
 */
package com.galnelix.escan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private static Drawable logo(Activity activity) {
		return activity.findViewById(R.id.RelativeLayoutLogo).getBackground();
	}

	@Test
	public void launcherShowsTheLogoOfTheScreenAspectThenOpensMainAfterOneSecond() throws Exception {
		Activity logo = AppHost.launchLogo();

		// 320x470 is portrait at 1.47, nearer 4:3 than 16:9: the 90x120 logo3x4.
		assertTrue(logo instanceof LogoActivity);
		assertEquals(90, logo(logo).getIntrinsicWidth());
		assertEquals(120, logo(logo).getIntrinsicHeight());
		assertEquals(80, LogoActivity.m_iIconWidth);
		assertEquals(80, LogoActivity.m_iIconHeight);

		// 900 ms start nothing; the next 100 ms reach the one-second mark.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertNull(shadowOf(logo).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(MainActivity.class.getName(), shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
		assertTrue(logo.isFinishing());
	}

	@Test
	@Config(qualifiers = "w600dp-h375dp")
	public void landscapeNearer16x9GetsThe16x9Logo() throws Exception {
		Activity logo = AppHost.launchLogo();

		assertEquals(160, logo(logo).getIntrinsicWidth());
		assertEquals(90, logo(logo).getIntrinsicHeight());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void portraitLongerThan16x9GetsThe9x16Logo() throws Exception {
		// 640/360 is 1.78, the 9:16 portrait shape, which gives the 90x160 logo.
		Activity logo = AppHost.launchLogo();

		assertEquals(90, logo(logo).getIntrinsicWidth());
		assertEquals(160, logo(logo).getIntrinsicHeight());
	}
}
