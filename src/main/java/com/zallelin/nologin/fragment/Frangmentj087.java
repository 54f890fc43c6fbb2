package com.zallelin.nologin.fragment;

import android.support.v4.app.Fragment;

import com.zallelin.nologin.ble.BraceletDevice;

/** The J087 band's screen; mDevice is its link, null while it has none. */
public class Frangmentj087 extends Fragment {
	public static BraceletDevice mDevice;
}
