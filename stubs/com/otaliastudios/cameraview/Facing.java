package com.otaliastudios.cameraview;

/** Stand-in for the camera library's Facing: which camera the view uses. */
public enum Facing {
	BACK, FRONT
}
