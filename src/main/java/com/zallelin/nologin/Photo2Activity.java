/*
 * Shows a live camera preview and takes photos either from an on-screen button or when a matching
 * Bluetooth data broadcast arrives. Each capture goes to listener, which shows a decoded bitmap in
 * the preview thumbnail and writes the raw JPEG bytes to a file under DCIM/Camera. The camera is
 * started in onResume and stopped in onPause. The broadcast receiver registered in onCreate is
 * unregistered in onDestroy, which also sends a 16-byte packet to HomeActivity.mDevice when one is
 * set.
 */
package com.zallelin.nologin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zallelin.nologin.utils.ImageUtils;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraUtils;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Facing;

import java.io.File;
import java.io.IOException;
import java.util.Random;

public class Photo2Activity extends BaseActivity implements View.OnClickListener {
	ImageView iv_change;
	ImageView iv_start;
	ImageView iv_back;
	ImageView iv_preview;
	CameraView cameraView = null;

	/**
	 * Holds the bitmap currently shown in iv_preview, so it can be recycled when the next capture
	 * replaces it.
	 */
	Bitmap map = null;
	CameraListener listener = new CameraListener() {
		@Override
		public void onPictureTaken(final byte[] jpeg) {
			// The file name is a float in [0,1) from a Random seeded with the current time, e.g.
			// .../DCIM/Camera/0.4172.jpg; two captures in the same millisecond get the same seed
			// and so the same name.
			Uri capture_uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/DCIM/Camera"+ File.separator + new Random(System.currentTimeMillis()).nextFloat() + ".jpg"));
			CameraUtils.decodeBitmap(jpeg, new CameraUtils.BitmapCallback() {
				@Override
				public void onBitmapReady(final Bitmap bitmap) {
					// The new bitmap is set on the view before the old one is recycled, so the
					// view never draws a recycled bitmap and only the latest capture stays
					// referenced here.
					iv_preview.setImageBitmap(bitmap);
					if (map != null) {
						map.recycle();
					}
					map = bitmap;
				}
			});
			try {
				// Saving uses the original JPEG bytes, not the decoded bitmap. If saving fails,
				// only a toast is shown and the capture still appears in the preview.
				ImageUtils.saveBackgroundImageJPEGByte(Photo2Activity.this, capture_uri.getEncodedPath(), jpeg, 50);
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(Photo2Activity.this, R.string.photo_not_saved, Toast.LENGTH_SHORT).show();
			}
			
			System.gc();
		}
	};
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE")) { 
				byte[] value = intent.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
				// 0xAA 0xBB 0xCC from the device triggers a capture
				if (value != null && value.length >= 3 && (value[0] & 0xff) == 0xAA && (value[1] & 0xff) == 0xBB && (value[2] & 0xff) == 0xCC) {
					// This is the same capture call as the iv_start button, so the result also
					// goes through listener.
					cameraView.capturePicture();
				}
			}
			
		}
		
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo2);
		cameraView = findViewById(R.id.camera);
		cameraView.addCameraListener(listener);
		iv_change = findViewById(R.id.photo_iv_change);
		iv_change.setOnClickListener(this);
		iv_start = findViewById(R.id.photo_iv_start);
		iv_start.setOnClickListener(this);
		iv_back = findViewById(R.id.photo_iv_back);
		iv_back.setOnClickListener(this);
		iv_preview = findViewById(R.id.photo_iv_preview);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
		// Paired with unregisterReceiver in onDestroy, so the receiver stays registered across
		// pause and resume.
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		cameraView.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		cameraView.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cameraView.destroy();
		unregisterReceiver(receiver);
		// Only bytes 0, 1 and 15 are set, with the first and last set to 0x90; the rest stay zero.
		// Nothing is sent when HomeActivity.mDevice is null.
		byte[] sendData = new byte[16];
		if (HomeActivity.mDevice != null) {
			sendData[0] = (byte) 0x90;
			sendData[1] = 0;
			sendData[15] = (byte) 0x90;
			HomeActivity.mDevice.sendData(sendData);
		}
		System.gc();
	}

	/**
	 * true means back-facing. The first tap on iv_change flips it to false and selects the front
	 * camera.
	 */
	boolean faceDirection = true;

	@Override
	public void onClick(View v) {
		if (v == iv_change) {
			faceDirection = !faceDirection;
			if (faceDirection) {
				cameraView.setFacing(Facing.BACK);
			} else {
				cameraView.setFacing(Facing.FRONT);
			}
		} else if (v == iv_start) {
			cameraView.capturePicture();
		} else if (v == iv_back) {
			finish();
		}

	}

}
