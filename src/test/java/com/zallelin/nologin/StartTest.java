/*
 * Launches the app from the package manager's launch intent, as the home screen would, and checks
 * what comes up. launch() takes the launcher activity's class name from that intent and builds the
 * activity with the same intent. GraphicsMode NATIVE makes Robolectric draw real pixels, so the
 * saved screen picture has content. One test checks the settings screen, starts other screens and
 * writes a PNG. The other stores a bound band address before launch and follows the link to a band
 * command.
 */
package com.zallelin.nologin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zallelin.nologin.utils.SendData;
import com.zallelin.nologin.utils.SharePrefenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Starts the app as Android would, from its launcher entry, and saves a picture of its screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {
	/**
	 * Class.forName loads the component named in the manifest's launcher entry; asSubclass throws
	 * if that class is not an Activity.
	 */
	private static Activity launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
	}

	@Test
	public void launcherOpensSettings() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Activity activity = launch();
		assertTrue(activity instanceof MainFragmentActivity);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rg_distance).getVisibility());
		assertTrue(activity.findViewById(R.id.myTitleView_usersetting).isShown());
		// Each screen must be declared in the manifest, which resolveActivity checks, and must get
		// through setup without throwing.
		for (Class<? extends Activity> screen : Arrays.asList(SetUserInfoActivity.class, DebugModeActivity.class, LoginActivity.class,
				UserIconActivity.class, ClockActivity.class, ActivityTimeAlarmActivity.class, EcgActivityWatch.class)) {
			assertNotNull(app.getPackageManager().resolveActivity(new Intent(app, screen), 0));
			Robolectric.buildActivity(screen).setup();
		}

		View screen = activity.getWindow().getDecorView();
		// Sized from the decor view after setup has laid it out, in 32-bit ARGB so colors and
		// alpha are kept.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The path is relative to the working directory, so the target folder must already exist
		// there; PNG is lossless, so the quality value of 100 has no effect.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void startLinksToTheBoundBand() throws Exception {
		// The address stored before launch is what makes HomeActivity.mDevice non-null as soon as
		// the app starts.
		new SharePrefenceUtils(RuntimeEnvironment.getApplication(), SharePrefenceUtils.SP_NAME).setSpString(SharePrefenceUtils.DEVICE_MAC, ADDRESS);
		Activity activity = launch();
		assertNotNull(HomeActivity.mDevice);
		attachBand();
		idle();
		assertTrue(HomeActivity.mDevice.isConnected());
		activity.findViewById(R.id.rb_unit_mile).performClick();
		// Once the band reports connected, choosing miles must send exactly the frame from
		// setDistanceUnit(1).
		assertArrayEquals(SendData.setDistanceUnit(1), lastFrame());
	}
}
