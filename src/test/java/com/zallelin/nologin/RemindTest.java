/*
 * Drives RemindActivity under Robolectric to check its reminder switches, its permission requests
 * and its two navigation buttons. SWITCHES and KEYS are parallel arrays, so the switch at index i
 * is expected to store its state under the preference key at the same index. spUtils reads and
 * writes those preferences directly. The tests therefore seed values before calling open() and
 * read them back after each click. open() grants the three runtime permissions and can add the
 * app's notification listener to the secure setting before it builds and resumes a fresh activity.
 */
package com.zallelin.nologin;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.zallelin.nologin.customview.ShSwitchView;
import com.zallelin.nologin.utils.SharePrefenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reminder switches of RemindActivity. */
public class RemindTest extends AppTest {
	/**
	 * Index 0 is phone and index 1 is SMS; indices 2 onward are the app switches that the
	 * notification-access test walks through.
	 */
	private static final int[] SWITCHES = {R.id.shSwitchView_phone, R.id.shSwitchView_sms, R.id.shSwitchView_remind_qq,
			R.id.shSwitchView_remind_wechart, R.id.shSwitchView_remind_twitter, R.id.shSwitchView_remind_whatsapp,
			R.id.shSwitchView_remind_FACEBOOK};
	/**
	 * Same order as SWITCHES; a mismatch here would make every index-based assertion compare the
	 * wrong switch and key.
	 */
	private static final String[] KEYS = {"zallelin_phone", "zallelin_sms", "zallelin_qq", "zallelin_wechart", "TWITTER_ENABLE",
			"WHATSAPP_ENABLE", "FACEBOOK_ENABLE"};
	/**
	 * Opens the preference file named SP_NAME on the application context, the same file the
	 * assertions expect the activity to write.
	 */
	private final SharePrefenceUtils spUtils = new SharePrefenceUtils(RuntimeEnvironment.getApplication(), SharePrefenceUtils.SP_NAME);

	private RemindActivity open(boolean notificationAccess) {
		// Granting all three before setup keeps the switch tests clear of the permission chain
		// that permissionsAreAskedOneAtATimeUntilOneIsDenied walks through.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS);
		if (notificationAccess) {
			// The setting is a colon-separated list of component names. The app's listener sits
			// after another package's entry, so access is found only if the whole list is scanned.
			Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "enabled_notification_listeners",
					"com.other/.Listener:com.zallelin.nologin/.NotificationListener");
		}
		// setup() runs the activity through create, start and resume, so the switches show their
		// loaded state when it returns.
		return Robolectric.buildActivity(RemindActivity.class).setup().get();
	}

	@Test
	public void switchesShowAndSaveTheirOwnState() {
		// Sets indices 0, 2, 4 and 6 to true (phone, qq, twitter, facebook) and leaves the odd
		// ones unset.
		for (int i = 0; i < KEYS.length; i += 2) {
			spUtils.setSpBoolean(KEYS[i], true);
		}
		RemindActivity activity = open(true);
		for (int i = 0; i < KEYS.length; i++) {
			ShSwitchView view = activity.findViewById(SWITCHES[i]);
			// The key is the assertion message, so a failure names the switch whose state was
			// wrong.
			assertEquals(KEYS[i], i % 2 == 0, view.isOn());
			view.performClick();
			// One click flips the state, so the saved value is the opposite of the shown one:
			// index 0 goes from true to false, and index 1 goes from false to true.
			assertEquals(KEYS[i], i % 2 != 0, spUtils.getSpBoolean(KEYS[i]));
		}
	}

	@Test
	public void masterSwitchTurnsOffAndLocksTheOthers() {
		spUtils.setSpBoolean("zallelin_NOTIFICATION_MAIN", true);
		spUtils.setSpBoolean("zallelin_qq", true);
		RemindActivity activity = open(true);
		ShSwitchView master = activity.findViewById(R.id.shSwitchView_notification);
		// Turning the master off must save false and must turn every child off and disable it,
		// including qq, which was seeded on.
		master.performClick();
		assertFalse(spUtils.getSpBoolean("zallelin_NOTIFICATION_MAIN"));
		for (int i = 0; i < SWITCHES.length; i++) {
			ShSwitchView view = activity.findViewById(SWITCHES[i]);
			assertFalse(view.isOn() || view.isEnabled());
			// A disabled child must ignore the click: it stays off and its key does not become
			// true.
			view.performClick();
			assertFalse(view.isOn() || spUtils.getSpBoolean(KEYS[i]));
		}
		// A fresh activity must rebuild the locked state from the saved master value alone.
		RemindActivity reopened = open(true);
		for (int id : SWITCHES) {
			ShSwitchView view = reopened.findViewById(id);
			assertFalse(view.isOn() || view.isEnabled());
		}
		// Clicks the first activity's master. Re-enabling unlocks the children but leaves them all
		// off, so qq does not return to its earlier on state.
		master.performClick();
		assertTrue(spUtils.getSpBoolean("zallelin_NOTIFICATION_MAIN"));
		for (int id : SWITCHES) {
			ShSwitchView view = activity.findViewById(id);
			assertTrue(view.isEnabled() && !view.isOn());
		}
	}

	@Test
	public void appSwitchWithoutNotificationAccessAsksForItAndTurnsBack() {
		// Without notification access, each app switch has to ask for it.
		RemindActivity activity = open(false);
		// Starts at 2 because phone and SMS are expected to save directly, as the SMS click at the
		// end shows.
		for (int i = 2; i < SWITCHES.length; i++) {
			ShSwitchView view = activity.findViewById(SWITCHES[i]);
			view.performClick();
			// The switch shows on while the dialog asks; it turns back off only after the dialog
			// is answered.
			assertTrue(view.isOn());
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Lets posted work on the main looper run for up to 400 ms. After that, the settings
			// screen has been started and the switch is off with nothing saved.
			ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
			assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
			assertFalse(view.isOn());
			assertFalse(spUtils.getSpBoolean(KEYS[i]));
		}
		ShSwitchView sms = activity.findViewById(R.id.shSwitchView_sms);
		sms.performClick();
		assertTrue(spUtils.getSpBoolean("zallelin_sms"));
	}

	/** Answers the pending permission request as the framework does. */
	private static void answer(RemindActivity activity, String permission, int result) {
		// Activity drops a new permission request while this flag is set, so the flag is cleared
		// as the framework clears it when a result arrives.
		ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
		activity.onRequestPermissionsResult(1, new String[]{permission}, new int[]{result});
	}

	@Test
	public void permissionsAreAskedOneAtATimeUntilOneIsDenied() {
		// Built without open(), so no permission is granted and the activity asks for
		// READ_CONTACTS first.
		RemindActivity activity = Robolectric.buildActivity(RemindActivity.class).setup().get();
		String[] chain = {Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS};
		for (int i = 0; i < chain.length; i++) {
			// Each granted answer must make the activity ask for the next permission in chain
			// order.
			assertEquals(chain[i], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(chain[i]);
			answer(activity, chain[i], PackageManager.PERMISSION_GRANTED);
		}

		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(chain);
		activity = Robolectric.buildActivity(RemindActivity.class).setup().get();
		// After a denial of the first permission, the last request must still be READ_CONTACTS,
		// meaning the chain stops there.
		answer(activity, chain[0], PackageManager.PERMISSION_DENIED);
		assertEquals(chain[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		// an interrupted request answers with empty arrays
		activity.onRequestPermissionsResult(1, new String[0], new int[0]);
	}

	@Test
	public void buttonsOpenClockAndActivityReminder() {
		RemindActivity activity = open(false);
		// Each button must start its screen; getNextStartedActivity consumes the intent, so the
		// second check sees only the second start.
		activity.findViewById(R.id.button_remind_set).performClick();
		assertEquals(ClockActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.button_remind_sport).performClick();
		assertEquals(ActivityTimeAlarmActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
