package com.otaliastudios.cameraview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Stand-in for the camera library's CameraUtils: decodes a picture with BitmapFactory. */
public class CameraUtils {
	public interface BitmapCallback {
		void onBitmapReady(Bitmap bitmap);
	}

	public static void decodeBitmap(byte[] source, BitmapCallback callback) {
		callback.onBitmapReady(BitmapFactory.decodeByteArray(source, 0, source.length));
	}
}
