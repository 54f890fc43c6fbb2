package com.otaliastudios.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the camera library's CameraView, as this machine has no camera: a picture is a
 * plain frame of the view's size, dark grey from the back camera and light grey from the front
 * one, handed to the listeners as a JPEG.
 */
public class CameraView extends View {
	private List<CameraListener> listeners = new ArrayList<CameraListener>();
	private Facing facing = Facing.BACK;
	private boolean started;

	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.DKGRAY);
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public void destroy() {
		stop();
		listeners.clear();
	}

	public void setFacing(Facing facing) {
		this.facing = facing;
		setBackgroundColor(facing == Facing.BACK ? Color.DKGRAY : Color.LTGRAY);
	}

	public void addCameraListener(CameraListener listener) {
		listeners.add(listener);
	}

	/** Takes a picture while the camera is started. */
	public void capturePicture() {
		if (!started) {
			return;
		}
		Bitmap frame = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		frame.eraseColor(facing == Facing.BACK ? Color.DKGRAY : Color.LTGRAY);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		frame.recycle();
		for (CameraListener listener : listeners) {
			listener.onPictureTaken(jpeg.toByteArray());
		}
	}
}
