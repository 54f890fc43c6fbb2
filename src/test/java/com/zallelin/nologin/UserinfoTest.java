/*
 * Exercises the settings screen of MainFragmentActivity against a band provided by the AppTest
 * helpers. connectBand and attachBand link the band, report() feeds it replies, and frames and
 * lastFrame() are compared with SendData output to see what the app wrote. open() idles after
 * setup so startup queries have gone out before anything is asserted. The tests cover distance
 * unit and time mode, hand light, restart and factory reset, QQ login, title and button
 * navigation, and the broadcasts BraceletDevice sends over a connection's life.
 */
package com.zallelin.nologin;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zallelin.nologin.ble.BraceletDevice;
import com.zallelin.nologin.customview.ShSwitchView;
import com.zallelin.nologin.ppg.utils.DBHelper;
import com.zallelin.nologin.utils.SendData;
import com.zallelin.nologin.utils.SharePrefenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen on the main screen, with a band connected. */
public class UserinfoTest extends AppTest {
	private MainFragmentActivity open() {
		// Idling runs the posted startup work, so the first frames, such as the distance-unit
		// query, have been sent when open() returns.
		MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		idle();
		return activity;
	}

	private static boolean checked(MainFragmentActivity activity, int id) {
		// The cast throws if the id names anything other than a RadioButton.
		return ((RadioButton) activity.findViewById(id)).isChecked();
	}

	@Test
	public void unitAndTimeModeGoToTheBandAndFollowItsReports() {
		// Connecting before open() is what makes the distance-unit query the first frame sent.
		connectBand();
		MainFragmentActivity activity = open();
		SharePrefenceUtils spUtils = new SharePrefenceUtils(activity, SharePrefenceUtils.SP_NAME);
		assertArrayEquals(SendData.getDistanceUnit(), frames.get(0));

		activity.findViewById(R.id.rb_unit_mile).performClick();
		// Each choice is saved as an integer preference and also sent: miles and 24-hour are both
		// stored and sent as 1.
		assertEquals(1, spUtils.getSpInteger("DISTANCE_UNITMODE"));
		assertArrayEquals(SendData.setDistanceUnit(1), lastFrame());
		activity.findViewById(R.id.rb_timeMode_24).performClick();
		assertEquals(1, spUtils.getSpInteger("DISTANCE_TIME_MODE"));
		assertArrayEquals(SendData.setTimeMode(1), lastFrame());

		// Cleared so that frames.size() counts only the frames that the replies cause.
		frames.clear();
		// A unit reply with value 0 must select km, store 0 and send exactly one frame, the
		// time-mode query. The next reply then selects 12-hour without sending anything more.
		report(0x4f, 0);
		assertTrue(checked(activity, R.id.rb_unit_km));
		assertEquals(0, spUtils.getSpInteger("DISTANCE_UNITMODE"));
		assertEquals(1, frames.size());
		assertArrayEquals(SendData.getTimeMode(), lastFrame());
		report(0x38, 0);
		assertTrue(checked(activity, R.id.rb_timeMode_12));
		assertEquals(0, spUtils.getSpInteger("DISTANCE_TIME_MODE"));
		assertEquals(1, frames.size());

		// a report that matches the shown mode leaves the next choice to be sent
		report(0x4f, 0);
		// Even after a reply that matched the shown unit, a later click must still send the new
		// choice.
		activity.findViewById(R.id.rb_unit_mile).performClick();
		assertArrayEquals(SendData.setDistanceUnit(1), lastFrame());
	}

	@Test
	public void handLightGoesToTheBandAndFollowsItsReport() {
		connectBand();
		MainFragmentActivity activity = open();
		assertArrayEquals(SendData.getHandLightStatus(), lastFrame());
		ShSwitchView handLight = activity.findViewById(R.id.switchView_hand_light);

		// Turning the switch on sends setHandStatus(true, 0) while the right hand is selected;
		// choosing left resends it with 1.
		handLight.performClick();
		assertArrayEquals(SendData.setHandStatus(true, 0), lastFrame());
		activity.findViewById(R.id.rb_hand_left).performClick();
		assertArrayEquals(SendData.setHandStatus(true, 1), lastFrame());

		// A reply of 0, 0 must turn the switch off and select right, and a reply of 1, 1 must turn
		// it on and select left. Neither reply sends a frame of its own, so the last frame is
		// still the earlier left-hand command.
		report(0x3b, 0, 0);
		assertFalse(handLight.isOn());
		assertTrue(checked(activity, R.id.rb_hand_right));
		report(0x3b, 1, 1);
		assertTrue(handLight.isOn());
		assertTrue(checked(activity, R.id.rb_hand_left));
		assertArrayEquals(SendData.setHandStatus(true, 1), lastFrame());
	}

	@Test
	public void restartAndFactoryResetReachOnlyAConnectedBand() {
		BraceletDevice band = connectBand();
		MainFragmentActivity activity = open();
		activity.findViewById(R.id.bt_about_restart).performClick();
		assertArrayEquals(SendData.reStart(), lastFrame());

		// The bound address is set to the same ADDRESS used in the rows below, so the reset can
		// tell this band's rows from others.
		new SharePrefenceUtils(activity, SharePrefenceUtils.SP_NAME).setSpString(SharePrefenceUtils.DEVICE_MAC, ADDRESS);
		SQLiteDatabase db = DBHelper.getDbHelper(activity).getWritableDatabase();
		// Each of the six tables gets a row holding only a date; the two sport tables also get a
		// second row filled by position with ADDRESS and another date.
		String[] tables = {"sport_data", "sport_detail", "gps_track", "gps_track_detail", "hr_bp", "ppg_data"};
		for (String table : tables) {
			db.execSQL("INSERT INTO " + table + " (date) VALUES (?)", new Object[]{"24-01-01"});
		}
		db.execSQL("INSERT INTO sport_data VALUES (?, ?)", new Object[]{ADDRESS, "24-01-02"});
		db.execSQL("INSERT INTO sport_detail VALUES (?, ?)", new Object[]{ADDRESS, "24-01-02"});
		activity.findViewById(R.id.bt_about_resetFactory).performClick();
		// The reset runs only after its confirm dialog is accepted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles so the reset's queued database and band work finishes before the checks.
		idle();
		assertArrayEquals(SendData.resetFactoryMode(), lastFrame());
		for (String table : tables) {
			// the rows of another band stay
			assertEquals(table, table.startsWith("sport") ? 1 : 0, DatabaseUtils.queryNumEntries(db, table));
		}

		// Once disconnected, neither restart nor a confirmed reset may write any frame.
		band.disconnectedDevice();
		frames.clear();
		activity.findViewById(R.id.bt_about_restart).performClick();
		activity.findViewById(R.id.bt_about_resetFactory).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(frames.isEmpty());
	}

	@Test
	public void qqWithoutTokenAsksToLogInAndCancelTurnsItOff() {
		// Opened without a band, and with no QQ token stored.
		MainFragmentActivity activity = open();
		ShSwitchView qq = activity.findViewById(R.id.shSwitchView_qq);
		qq.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Cancelling the login prompt must turn the switch back off and leave the "QQ" preference
		// false.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(qq.isOn());
		assertFalse(new SharePrefenceUtils(activity, SharePrefenceUtils.SP_NAME).getSpBoolean("QQ"));
	}

	@Test
	public void titleAndButtonsOpenTheirScreens() {
		MainFragmentActivity activity = open();
		// The title text is compared with the default English string.
		assertEquals("Settings", ((TextView) activity.findViewById(R.id.tv_titleview)).getText().toString());
		View menu = activity.findViewById(R.id.slidingmenu);
		// The left title button toggles the sliding menu: its second child becomes visible on the
		// first click and gone on the next.
		activity.findViewById(R.id.bt_titleview_left).performClick();
		assertEquals(View.VISIBLE, ((android.view.ViewGroup) menu).getChildAt(1).getVisibility());
		activity.findViewById(R.id.bt_titleview_left).performClick();
		assertEquals(View.GONE, ((android.view.ViewGroup) menu).getChildAt(1).getVisibility());

		// Parallel arrays: buttons[i] must start screens[i].
		int[] buttons = {R.id.imageView_titleView, R.id.button_userinfo_set, R.id.bt_about_debugMode, R.id.button_userinfo_sport};
		Class<?>[] screens = {UserIconActivity.class, SetUserInfoActivity.class, DebugModeActivity.class, RemindActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}

		SharePrefenceUtils spUtils = new SharePrefenceUtils(activity, SharePrefenceUtils.SP_NAME);
		// Seeded with a non-zero login type. The right button must reset it to 0, remove every
		// fragment, start LoginActivity and finish the activity.
		spUtils.setSpInteger("login_type", 2);
		activity.findViewById(R.id.bt_titleview_right).performClick();
		idle();
		assertEquals(0, spUtils.getSpInteger("login_type"));
		assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void bandLinkBroadcastsWhatHappens() {
		BraceletDevice band = new BraceletDevice(RuntimeEnvironment.getApplication(), ADDRESS);
		// A send before the band is attached must write nothing, which the empty frames check
		// after attaching confirms.
		band.sendData(SendData.reStart());
		attachBand();
		assertTrue(frames.isEmpty());
		assertTrue(band.isConnected());
		// These three reply bytes must come back unchanged as the EXTRA_DATA of the fourth
		// broadcast, the data-available one.
		report(0xaa, 0xbb, 0xcc);
		band.sendData(SendData.reStart());
		assertArrayEquals(SendData.reStart(), lastFrame());
		// Connecting to a different address must close the current gatt and leave the device
		// disconnected.
		band.connected("C0:FF:EE:00:00:02");
		assertTrue(shadowOf(gatt).isClosed());
		assertFalse(band.isConnected());

		java.util.List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		StringBuilder actions = new StringBuilder();
		for (Intent intent : sent) {
			// Strips the shared action prefix so the string lists the broadcasts by their short
			// names, in the order they were sent.
			actions.append(intent.getAction().replace("com.youhong.teethcare.ble.service.", "")).append(' ');
		}
		assertEquals("ACTION_GATT_CONNECTED onDescriptorWrite ACTION_GATT_SERVICES_DISCOVERED ACTION_DATA_AVAILABLE ACTION_GATT_DISCONNECTED ",
				actions.toString());
		assertArrayEquals(new byte[]{(byte) 0xaa, (byte) 0xbb, (byte) 0xcc}, sent.get(3).getByteArrayExtra(BraceletDevice.EXTRA_DATA));
	}
}
