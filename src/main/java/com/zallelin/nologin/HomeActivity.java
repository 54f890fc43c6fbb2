package com.zallelin.nologin;

import com.zallelin.nologin.ble.BraceletDevice;
import com.zallelin.nologin.utils.SharePrefenceUtils;

/**
 * Holds the band link and the preferences that the screens share.
 */
public class HomeActivity extends BaseActivity {
	public static BraceletDevice mDevice;
	public static SharePrefenceUtils spUtil;
}
