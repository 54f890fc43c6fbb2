/*
 * Base class for the Robolectric tests. attachBand takes the newest GATT link the app opened to
 * ADDRESS and keeps the app's own callback as bandLink. It then installs a relay callback, so
 * connection, discovery and descriptor events still reach the app while every write is recorded in
 * frames. report pushes notification bytes straight into bandLink and drains the main looper.
 * attachBand needs the app to have opened its link first, and bandLink and notify stay null until
 * it runs. clearSharedState nulls both static device links and kills the listed activities after
 * each test.
 */
package com.zallelin.nologin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;

import com.zallelin.nologin.ble.BraceletDevice;
import com.zallelin.nologin.fragment.Frangmentj087;
import com.zallelin.nologin.utils.AppManager;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * The tests' base: each test runs in a new application; the shared static state is cleared after
 * it. Its band plays a band on Robolectric's Bluetooth shadows, and keeps every frame written to it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static final String ADDRESS = "C0:FF:EE:00:18:22";
	private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	/**
	 * Each value is cloned when written, so if the app later calls setValue on the same
	 * characteristic, entries already recorded stay as they were.
	 */
	final List<byte[]> frames = new ArrayList<byte[]>();
	BluetoothGatt gatt;
	BluetoothGattCallback bandLink;
	private BluetoothGattCharacteristic notify;

	@After
	public void clearSharedState() {
		HomeActivity.mDevice = null;
		Frangmentj087.mDevice = null;
		for (Class<?> cls : new Class<?>[]{MainFragmentActivity.class, DeviceBrandChooseActivity.class, ChoseDeviceActivity.class}) {
			AppManager.getInstance().killActivity(cls);
		}
	}

	/**
	 * Runs every task queued on the main looper; call it after any step whose effect the app posts
	 * there.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Connects a BraceletDevice to the band and sets it as the app's link. */
	BraceletDevice connectBand() {
		HomeActivity.mDevice = new BraceletDevice(RuntimeEnvironment.getApplication(), ADDRESS);
		attachBand();
		idle();
		return HomeActivity.mDevice;
	}

	/** Plays the band for the link just made to ADDRESS: it connects and shows its service. */
	void attachBand() {
		List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).getBluetoothGatts();
		// The last link in the list is taken, so if a test connects again, the newest link is
		// played rather than an earlier one.
		gatt = gatts.get(gatts.size() - 1);
		bandLink = shadowOf(gatt).getGattCallback();
		// From here on, the shadow's events go through this relay. Three of them are passed on to
		// the app; writes are recorded instead, so the app never receives onCharacteristicWrite.
		shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				bandLink.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				bandLink.onServicesDiscovered(g, status);
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
				bandLink.onDescriptorWrite(g, descriptor, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
				frames.add(characteristic.getValue().clone());
			}
		});
		BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		// The service offers a writable characteristic and a notifying one that carries the
		// standard client characteristic configuration descriptor.
		service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb"),
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		notify = new BluetoothGattCharacteristic(UUID.fromString("0000fff7-0000-1000-8000-00805f9b34fb"),
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
				BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(notify);
		shadowOf(gatt).addDiscoverableService(service);
		// Marks the link connected, which reaches the app through the relay.
		shadowOf(gatt).notifyConnection(ADDRESS);
	}

	/** The band reports these bytes, as a notification. */
	void report(int... values) {
		byte[] value = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			// The values are taken as ints so tests can write 0xaa without casts; the cast keeps
			// the low byte.
			value[i] = (byte) values[i];
		}
		notify.setValue(value);
		// The notification skips the relay and goes straight to the app's callback.
		bandLink.onCharacteristicChanged(gatt, notify);
		idle();
	}

	byte[] lastFrame() {
		// Throws IndexOutOfBoundsException when nothing has been written yet.
		return frames.get(frames.size() - 1);
	}
}
