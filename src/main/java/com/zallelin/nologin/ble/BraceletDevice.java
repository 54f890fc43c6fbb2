/*
 * Opens a GATT connection on construction and reacts to the stack's callbacks: on connect it
 * starts service discovery, on discovery it keeps the write characteristic and turns on
 * notifications, and on each notification it passes the bytes on as a broadcast. Outgoing commands
 * go through sendData, which needs discovery to have set the write characteristic first. The gatt,
 * the write characteristic and the connected flag are shared by the public methods and the
 * callback; disconnectedDevice resets all three, and connection and discovery events from any link
 * but the current one are ignored.
 */
package com.zallelin.nologin.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * The Bluetooth LE link to the band. It tells the app what happens through broadcasts:
 * ACTION_GATT_CONNECTED, ACTION_GATT_DISCONNECTED, ACTION_GATT_SERVICES_DISCOVERED once the band's
 * service is found and its notifications are turned on, "onDescriptorWrite", and
 * ACTION_DATA_AVAILABLE with each notification's bytes under EXTRA_DATA.
 */
public class BraceletDevice {
	public static final String ACTION_GATT_CONNECTED = "com.youhong.teethcare.ble.service.ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_DISCONNECTED = "com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED";
	public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.youhong.teethcare.ble.service.ACTION_GATT_SERVICES_DISCOVERED";
	public static final String ACTION_DATA_AVAILABLE = "com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE";
	public static final String EXTRA_DATA = "com.youhong.teethcare.ble.service.EXTRA_DATA";
	public static final String ACTION_DESCRIPTOR_WRITE = "onDescriptorWrite";
	/**
	 * The band's service holds a characteristic for writing commands and one that notifies
	 * reports.
	 */
	private static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	private static final UUID WRITE_UUID = UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb");
	private static final UUID NOTIFY_UUID = UUID.fromString("0000fff7-0000-1000-8000-00805f9b34fb");
	/**
	 * The standard client characteristic configuration descriptor, written to switch notifications
	 * on.
	 */
	private static final UUID CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private Context context;
	private BluetoothAdapter adapter;
	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic writeCharacteristic;
	private boolean isConnected;

	public BraceletDevice(Context context, String address) {
		// The application context is kept so the link can outlive the activity that made it.
		this.context = context.getApplicationContext();
		adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		connected(address);
	}

	/** Drops the current link, if any, and connects to the band at address. */
	public void connected(String address) {
		// Tearing down first keeps a single gatt; events still arriving for the old one fail the
		// identity checks in the callback.
		disconnectedDevice();
		// autoConnect is false, so this is a direct connection attempt to that address.
		gatt = adapter.getRemoteDevice(address).connectGatt(context, false, callback);
	}

	public void disconnectedDevice() {
		if (gatt != null) {
			gatt.disconnect();
			gatt.close();
			gatt = null;
		}
		// Clearing the characteristic makes sendData do nothing until a new discovery sets it
		// again.
		writeCharacteristic = null;
		isConnected = false;
	}

	public boolean isConnected() {
		return isConnected;
	}

	/** Writes a command frame to the band; does nothing until the band's service is found. */
	public void sendData(byte[] value) {
		// Before discovery or after any disconnect this write is skipped without notice.
		if (gatt != null && writeCharacteristic != null) {
			writeCharacteristic.setValue(value);
			gatt.writeCharacteristic(writeCharacteristic);
		}
	}

	/** Ends the link for good. */
	public void exitAll() {
		disconnectedDevice();
		// With the adapter gone, connected must not be called on this object afterwards.
		adapter = null;
	}

	private void broadcast(String action, byte[] value) {
		Intent intent = new Intent(action);
		if (value != null) {
			intent.putExtra(EXTRA_DATA, value);
		}
		context.sendBroadcast(intent);
	}

	private BluetoothGattCallback callback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			// Compares identity, so a callback from a closed earlier link changes nothing.
			if (g != gatt) {
				return;
			}
			// The flag follows newState alone; status is not looked at.
			isConnected = newState == BluetoothProfile.STATE_CONNECTED;
			if (isConnected) {
				broadcast(ACTION_GATT_CONNECTED, null);
				// Discovery starts only once the link is up; its result arrives in
				// onServicesDiscovered.
				g.discoverServices();
			} else {
				writeCharacteristic = null;
				broadcast(ACTION_GATT_DISCONNECTED, null);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			BluetoothGattService service = g.getService(SERVICE_UUID);
			// If the link is stale, discovery failed or the service is missing, nothing is
			// broadcast and sendData stays a no-op.
			if (g != gatt || status != BluetoothGatt.GATT_SUCCESS || service == null) {
				return;
			}
			writeCharacteristic = service.getCharacteristic(WRITE_UUID);
			BluetoothGattCharacteristic notify = service.getCharacteristic(NOTIFY_UUID);
			// Notifications need both the local switch and the descriptor written to the band.
			g.setCharacteristicNotification(notify, true);
			BluetoothGattDescriptor descriptor = notify.getDescriptor(CONFIG_DESCRIPTOR_UUID);
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			g.writeDescriptor(descriptor);
			// This broadcast follows the descriptor write request; the band's answer to it comes
			// later as ACTION_DESCRIPTOR_WRITE.
			broadcast(ACTION_GATT_SERVICES_DISCOVERED, null);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
			// Sent whatever the status and whichever link it came from.
			broadcast(ACTION_DESCRIPTOR_WRITE, null);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
			// Neither the link nor the characteristic is checked, so any notifying
			// characteristic's value is passed on.
			broadcast(ACTION_DATA_AVAILABLE, characteristic.getValue());
		}
	};
}
