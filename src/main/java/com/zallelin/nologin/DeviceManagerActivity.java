/*
 * Starts a Bluetooth LE scan as soon as it is created and feeds each result, with its signal
 * strength, name and a type worked out from that name, into a ScanDeviceAdapter shown in a list
 * built in code. Choosing a row stops the scan, stores the address and name in the shared
 * preferences, puts the type into Common.userInfo and saves it, then returns the device. onDestroy
 * stops the scan as well, which covers leaving without a choice.
 */
package com.zallelin.nologin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zallelin.nologin.adapter.ScanDeviceAdapter;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.utils.SharePrefenceUtils;

import java.util.ArrayList;

/**
 * Scans for bands and lists each once. A tap saves the band and returns it under the extra
 * "device"; back returns RESULT_CANCELED.
 */
public class DeviceManagerActivity extends BaseActivity {
	/** The band types, read from the advertised name; a longer type comes before its prefix. */
	private static final String[] TYPES = {"1668-06", "1668-05", "1668", "b005", "1751", "1770", "1632", "1755",
			"1790", "1822", "j045_71", "nuband"};
	private BluetoothAdapter mBluetoothAdapter;
	private ScanDeviceAdapter deviceAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		deviceAdapter = new ScanDeviceAdapter(this, new ArrayList<BluetoothDevice>());
		ListView listView = new ListView(this);
		listView.setAdapter(deviceAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				choose(deviceAdapter.getItem(position));
			}
		});
		setContentView(listView);
		mBluetoothAdapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
		// The scan runs from creation until a row is chosen or the screen is destroyed.
		mBluetoothAdapter.startLeScan(mLeScanCallback);
	}

	/**
	 * The adapter is asked for the name and type it stored with this device, so these match what
	 * the row showed.
	 */
	private void choose(BluetoothDevice device) {
		// Stopping first keeps further results from reaching the adapter while the screen
		// finishes.
		mBluetoothAdapter.stopLeScan(mLeScanCallback);
		SharePrefenceUtils spUtils = new SharePrefenceUtils(this, SharePrefenceUtils.SP_NAME);
		spUtils.setSpString(SharePrefenceUtils.DEVICE_MAC, device.getAddress());
		spUtils.setSpString(SharePrefenceUtils.DEVICE_NAME, deviceAdapter.getName(device));
		// The type only reaches storage through the save on the next line.
		Common.userInfo.setDeviceType(deviceAdapter.getDeviceType(device));
		Common.userInfo.saveUserInfoToSharedPreferences(this);
		setResult(RESULT_OK, new Intent().putExtra("device", device));
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This stop also runs after choose, which has already stopped the scan.
		mBluetoothAdapter.stopLeScan(mLeScanCallback);
	}

	/**
	 * Lower-cases the name and returns the first entry of TYPES it contains; a null name or no
	 * match gives "".
	 */
	private static String getType(String name) {
		if (name != null) {
			for (String type : TYPES) {
				// Order decides ties: "Band-1668-06" lower-cases to "band-1668-06", which contains
				// both "1668-06" and "1668", and the first, listed earlier, wins.
				if (name.toLowerCase().contains(type)) {
					return type;
				}
			}
		}
		return "";
	}

	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
			// The adapter is changed only on the UI thread, so each result is posted there.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					deviceAdapter.addDevice(device, rssi, device.getName(), getType(device.getName()));
				}
			});
		}
	};
}
