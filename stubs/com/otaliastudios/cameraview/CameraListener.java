package com.otaliastudios.cameraview;

/** Stand-in for the camera library's CameraListener: told of each picture taken. */
public abstract class CameraListener {
	public void onPictureTaken(byte[] jpeg) {
	}
}
