/*
 * Drives the flow for binding a band. ChoseDeviceActivity needs location permission before it
 * scans. The first band it finds opens DeviceManagerActivity for a result, and the picked band's
 * MAC, name and type are stored. The app then connects and, shortly after, writes the time frame.
 * Twenty seconds with no band found shows DeviceNotScannedDialog, and twenty seconds with no link
 * shows DeviceNotFoundDialog. The helpers open the screen, deliver a scan result to every
 * registered LE scan callback, and play the pick in the list screen; each test starts with
 * Bluetooth enabled.
 */
package com.zallelin.nologin;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zallelin.nologin.ble.BraceletDevice;
import com.zallelin.nologin.dialogs.DeviceNotFoundDialog;
import com.zallelin.nologin.dialogs.DeviceNotScannedDialog;
import com.zallelin.nologin.fragment.Frangmentj087;
import com.zallelin.nologin.ppg.utils.DBHelper;
import com.zallelin.nologin.utils.SharePrefenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Binding a band: the brand list, ChoseDeviceActivity and DeviceManagerActivity. */
public class ChoseDeviceTest extends AppTest {
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	private SharePrefenceUtils spUtils;
	private ChoseDeviceActivity chose;

	@Before
	public void bluetoothOn() {
		// Scanning and the screens' checks need an enabled adapter.
		shadowOf(adapter).setEnabled(true);
		// This reads the same preferences file the app writes, so tests can seed values or check
		// them.
		spUtils = new SharePrefenceUtils(RuntimeEnvironment.getApplication(), SharePrefenceUtils.SP_NAME);
	}

	private ActivityController<ChoseDeviceActivity> open() {
		// The brandName extra is what the info row later shows as the device name.
		Intent intent = new Intent().putExtra("brandName", "Nuband Active 3");
		ActivityController<ChoseDeviceActivity> controller = Robolectric.buildActivity(ChoseDeviceActivity.class, intent).setup();
		chose = controller.get();
		return controller;
	}

	private static void wait(int millis) {
		// Moves the main looper's clock forward and runs each delayed task that falls due, such as
		// the delay before the time frame or the twenty-second timers.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private int shown(int id) {
		return chose.findViewById(id).getVisibility();
	}

	private BluetoothDevice band(String address, String name) {
		BluetoothDevice device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		return device;
	}

	private void found(BluetoothDevice device) {
		// The loop walks an array copy, so a callback that stops the scan, and so leaves the set,
		// does not change the collection being iterated.
		for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks().toArray(new BluetoothAdapter.LeScanCallback[0])) {
			// Each callback gets an RSSI of -70 and an empty scan record.
			callback.onLeScan(device, -70, new byte[0]);
		}
	}

	/** While ChoseDeviceActivity scans, the band is found and picked in DeviceManagerActivity. */
	private void scanAndPick() {
		found(band(ADDRESS, "Nuband-1822"));
		// The first band found makes ChoseDeviceActivity open the list screen for a result,
		// carrying the brand name along.
		Intent list = shadowOf(chose).getNextStartedActivityForResult().intent;
		assertEquals("Nuband Active 3", list.getStringExtra("brandName"));
		Activity manager = Robolectric.buildActivity(DeviceManagerActivity.class, list).setup().get();
		// The list screen is set up only after the first find, so it lists just the two bands
		// reported from here on.
		found(band(ADDRESS, "Nuband-1822"));
		found(band("C0:FF:EE:00:00:05", "B005"));
		// The list is taken as the first child of the content view.
		ListView listView = (ListView) ((ViewGroup) manager.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, listView.getCount());
		shadowOf(listView).performItemClick(0);
		// Picking the first row sets RESULT_OK and also ends every scan, both the list's and
		// ChoseDeviceActivity's.
		assertEquals(Activity.RESULT_OK, shadowOf(manager).getResultCode());
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
		// The two activities are built separately, so the result is handed back to
		// ChoseDeviceActivity by hand.
		shadowOf(chose).receiveResult(list, Activity.RESULT_OK, shadowOf(manager).getResultIntent());
	}

	@Test
	public void connectsThePickedBandAndSendsTheTime() {
		open();
		chose.findViewById(R.id.chosenDevice_btn_connect).performClick();
		// Without the permission, the click only asks for it and starts no scan.
		assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(chose).getLastRequestedPermission().requestedPermissions[0]);
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		// Replays the grant the way the system would after the permission dialog; only then does
		// scanning start.
		chose.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
		assertEquals(View.VISIBLE, shown(R.id.chosenDevice_iv_scanning));
		assertEquals(View.VISIBLE, shown(R.id.chosenDevice_tv1));
		assertEquals(View.GONE, shown(R.id.chosenDevice_btn_connect));

		// back from the list stops the scanning
		found(band(ADDRESS, "Nuband-1822"));
		Intent list = shadowOf(chose).getNextStartedActivityForResult().intent;
		ActivityController<DeviceManagerActivity> manager = Robolectric.buildActivity(DeviceManagerActivity.class, list).setup();
		manager.get().onBackPressed();
		manager.pause().stop().destroy();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(manager.get()).getResultCode());
		// A cancelled pick brings the connect button back, so a new scan can be started.
		shadowOf(chose).receiveResult(list, Activity.RESULT_CANCELED, null);
		assertEquals(View.VISIBLE, shown(R.id.chosenDevice_btn_connect));
		chose.findViewById(R.id.chosenDevice_btn_connect).performClick();
		scanAndPick();
		assertEquals(ADDRESS, spUtils.getSpString(SharePrefenceUtils.DEVICE_MAC));
		assertEquals("Nuband-1822", spUtils.getSpString(SharePrefenceUtils.DEVICE_NAME));
		// The stored type 1822 matches the part of the picked name after the hyphen.
		assertEquals("1822", com.zallelin.nologin.common.UserInfo.getUserInfoFromSharedPreferences(chose).getDeviceType());
		// Picking made the app open its link to the band, so the band can now be played for it.
		attachBand();
		idle();
		assertEquals(View.VISIBLE, shown(R.id.chosenDevice_rl_deviceInfo));
		assertEquals("Nuband Active 3", ((TextView) chose.findViewById(R.id.chosenDevice_tv_deviceName)).getText().toString());
		assertEquals("Nuband-1822", ((TextView) chose.findViewById(R.id.chosenDevice_tv_deviceMac)).getText().toString());
		// The picture shown is the one for type 1822.
		assertEquals(R.drawable.device_1822, shadowOf(((android.widget.ImageView) chose.findViewById(R.id.chosenDevice_iv_device)).getDrawable()).getCreatedFromResId());
		// Nothing is written at connection; within 500 ms the first frame's command is 0x01, the
		// time frame from SendData.
		assertTrue(frames.isEmpty());
		wait(500);
		assertEquals(0x01, lastFrame()[0]);
		wait(20000);
		// Once the band is connected, the twenty-second timer must not show the not-found dialog.
		assertFalse(ShadowDialog.getLatestDialog() instanceof DeviceNotFoundDialog);
	}

	@Test
	public void noBandInTwentySecondsOffersRefreshSkipAndClose() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		open();
		chose.findViewById(R.id.chosenDevice_btn_connect).performClick();
		wait(20000);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// With nothing found in twenty seconds, the dialog shows and the scan has already stopped.
		assertTrue(dialog instanceof DeviceNotScannedDialog && dialog.isShowing());
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

		dialog.findViewById(R.id.dialog_bt_refresh).performClick();
		assertFalse(dialog.isShowing());
		// Refresh closes the dialog and starts exactly one new scan.
		assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
		wait(20000);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bt_skip).performClick();
		// Skip moves on to the user's details.
		assertEquals(SetUserInfoActivity.class.getName(), shadowOf(chose).getNextStartedActivity().getComponent().getClassName());

		chose.findViewById(R.id.chosenDevice_btn_connect).performClick();
		wait(20000);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bt_close).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Close returns the screen to its start: the connect button shows and the scanning text is
		// gone.
		assertEquals(View.VISIBLE, shown(R.id.chosenDevice_btn_connect));
		assertEquals(View.GONE, shown(R.id.chosenDevice_tv1));
	}

	@Test
	public void noLinkInTwentySecondsShowsNotFoundAndALateDiscoveryIsDropped() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		open();
		chose.findViewById(R.id.chosenDevice_btn_connect).performClick();
		// The band is picked, but attachBand is never called, so the link never connects.
		scanAndPick();
		wait(20000);
		assertTrue(ShadowDialog.getLatestDialog() instanceof DeviceNotFoundDialog);
		assertFalse(HomeActivity.mDevice.isConnected());

		// A discovery broadcast that arrives after the timeout must not show the band or send the
		// time frame.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BraceletDevice.ACTION_GATT_SERVICES_DISCOVERED));
		wait(500);
		assertEquals(View.GONE, shown(R.id.chosenDevice_rl_deviceInfo));
		assertTrue(frames.isEmpty());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bt_close).performClick();
		assertEquals(View.VISIBLE, shown(R.id.chosenDevice_btn_connect));
	}

	@Test
	public void leavingTheScreenStopsTheScanAndAPhoneWithoutBluetoothClosesIt() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		ActivityController<ChoseDeviceActivity> controller = open();
		chose.findViewById(R.id.chosenDevice_btn_connect).performClick();
		// The scan callback is kept so a result can be delivered after the screen is gone.
		BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getLeScanCallbacks().iterator().next();
		controller.pause().stop().destroy();
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
		scan.onLeScan(band(ADDRESS, "Nuband-1822"), -70, new byte[0]);
		// After destroy the scan is stopped, and a late result through the kept callback opens no
		// list screen.
		assertNull(shadowOf(chose).getNextStartedActivityForResult());

		// A phone without Bluetooth support makes the screen finish as soon as it is set up.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		controller = open();
		assertTrue(chose.isFinishing());
		controller.pause().stop().destroy();
	}

	@Test
	public void replacingTheBoundBandDeletesItsData() {
		spUtils.setSpString(SharePrefenceUtils.DEVICE_MAC, ADDRESS);
		spUtils.setSpString(SharePrefenceUtils.DEVICE_NAME, "Nuband-1822");
		// Seeds a bound band, including its last day.
		spUtils.setSpString(SharePrefenceUtils.LAST_DAY, "24-01-01");
		SQLiteDatabase db = DBHelper.getDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		String[] tables = {"sport_data", "sport_detail", "gps_track", "gps_track_detail", "hr_bp", "ppg_data"};
		for (String table : tables) {
			// Every table gets one row dated 24-01-01; the two sport tables also get a two-column
			// row with the band's MAC and 24-01-02.
			db.execSQL("INSERT INTO " + table + " (date) VALUES (?)", new Object[]{"24-01-01"});
		}
		db.execSQL("INSERT INTO sport_data VALUES (?, ?)", new Object[]{ADDRESS, "24-01-02"});
		db.execSQL("INSERT INTO sport_detail VALUES (?, ?)", new Object[]{ADDRESS, "24-01-02"});
		BraceletDevice band = connectBand();
		// Both static links are set, so the test can check that unbinding clears each of them.
		Frangmentj087.mDevice = new BraceletDevice(RuntimeEnvironment.getApplication(), ADDRESS);
		open();
		// With a band bound and connected, the screen opens straight onto the band's details.
		assertEquals(View.VISIBLE, shown(R.id.chosenDevice_rl_deviceInfo));

		chose.findViewById(R.id.chosenDevice_btn_disconnect).performClick();
		// Unbinding asks for confirmation, and the positive button confirms it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		for (String table : tables) {
			// After unbinding, each sport table keeps one row and every other table is emptied.
			assertEquals(table, table.startsWith("sport") ? 1 : 0, DatabaseUtils.queryNumEntries(db, table));
		}
		assertNull(spUtils.getSpString(SharePrefenceUtils.DEVICE_MAC));
		assertNull(spUtils.getSpString(SharePrefenceUtils.DEVICE_NAME));
		assertNull(spUtils.getSpString(SharePrefenceUtils.LAST_DAY));
		assertFalse(band.isConnected());
		assertNull(HomeActivity.mDevice);
		assertNull(Frangmentj087.mDevice);
		// Unbinding clears the stored MAC, name and last day, disconnects the band, nulls both
		// links and closes the screen.
		assertTrue(chose.isFinishing());
	}

	@Test
	public void deviceButtonBrandListAndNextLeadOn() {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.button_usersetting_device_info).performClick();
		Intent brands = shadowOf(main).getNextStartedActivity();
		// With no MAC stored, the device button opens the brand list.
		assertEquals(DeviceBrandChooseActivity.class.getName(), brands.getComponent().getClassName());
		Activity brandList = Robolectric.buildActivity(DeviceBrandChooseActivity.class, brands).setup().get();
		ListView listView = (ListView) ((ViewGroup) brandList.findViewById(android.R.id.content)).getChildAt(0);
		// Row 1 is stored as the brand name and passed on with isShow set to true.
		shadowOf(listView).performItemClick(1);
		assertEquals("Nuband Jr Champs", spUtils.getSpString(SharePrefenceUtils.BRAND_NAME));
		Intent next = shadowOf(brandList).getNextStartedActivity();
		assertEquals("Nuband Jr Champs", next.getStringExtra("brandName"));
		assertTrue(next.getBooleanExtra("isShow", false));

		// no band bound: next closes this screen only
		chose = Robolectric.buildActivity(ChoseDeviceActivity.class, next).setup().get();
		chose.findViewById(R.id.chosenDevice_btn_next).performClick();
		assertTrue(chose.isFinishing());
		assertFalse(brandList.isFinishing());

		spUtils.setSpString(SharePrefenceUtils.DEVICE_MAC, ADDRESS);
		main.findViewById(R.id.button_usersetting_device_info).performClick();
		next = shadowOf(main).getNextStartedActivity();
		// Once a MAC is stored, the device button skips the brand list and opens
		// ChoseDeviceActivity with the stored brand.
		assertEquals(ChoseDeviceActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Nuband Jr Champs", next.getStringExtra("brandName"));
		chose = Robolectric.buildActivity(ChoseDeviceActivity.class, next).setup().get();
		chose.findViewById(R.id.chosenDevice_btn_next).performClick();
		assertTrue(chose.isFinishing());
		// With a band bound, next also closes the brand list still open from before, but not the
		// main screen.
		assertTrue(brandList.isFinishing());
		assertFalse(main.isFinishing());

		// first-time setup, without the main screen: next leads to the user's details
		main.finish();
		open();
		// The intent from open() carries only brandName.
		chose.findViewById(R.id.chosenDevice_btn_next).performClick();
		assertEquals(SetUserInfoActivity.class.getName(), shadowOf(chose).getNextStartedActivity().getComponent().getClassName());
		assertFalse(chose.isFinishing());
	}
}
