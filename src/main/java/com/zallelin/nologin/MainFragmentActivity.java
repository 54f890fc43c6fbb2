package com.zallelin.nologin;

import android.os.Bundle;
import android.text.TextUtils;

import com.zallelin.nologin.ble.BraceletDevice;
import com.zallelin.nologin.utils.AppManager;
import com.zallelin.nologin.utils.SharePrefenceUtils;

/**
 * The main screen: the settings fragment in a sliding menu's frame. It links to the bound band, if
 * any, as binding does.
 */
public class MainFragmentActivity extends BaseActivity {
	private UserinfoActivity userinfoFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_main_fragment);
		String address = HomeActivity.spUtil.getSpString(SharePrefenceUtils.DEVICE_MAC);
		if (!TextUtils.isEmpty(address) && HomeActivity.mDevice == null) {
			HomeActivity.mDevice = new BraceletDevice(getApplicationContext(), address);
		}
		userinfoFragment = new UserinfoActivity();
		getSupportFragmentManager().beginTransaction().add(R.id.fl_content, userinfoFragment).commit();
	}

	/** Removes the settings fragment. */
	public void removeFrangment() {
		getSupportFragmentManager().beginTransaction().remove(userinfoFragment).commit();
	}
}
