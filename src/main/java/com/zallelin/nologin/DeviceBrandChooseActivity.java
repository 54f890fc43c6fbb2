/*
 * Builds its brand list in code from the brand_names array rather than from a layout, and
 * registers itself with AppManager. A tap writes the chosen brand under BRAND_NAME in the shared
 * preferences, then opens ChoseDeviceActivity with the brand and an isShow flag.
 */
package com.zallelin.nologin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zallelin.nologin.utils.AppManager;
import com.zallelin.nologin.utils.SharePrefenceUtils;

/**
 * Lists the band brands; a tap saves the brand and opens ChoseDeviceActivity for it.
 */
public class DeviceBrandChooseActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering here lets AppManager's stack checks see this screen.
		AppManager.getInstance().addActivity(this);
		// One array feeds both the adapter and the click handler, so a row's position indexes the
		// brand it shows.
		final String[] brands = getResources().getStringArray(R.array.brand_names);
		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, brands));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				new SharePrefenceUtils(DeviceBrandChooseActivity.this, SharePrefenceUtils.SP_NAME)
						.setSpString(SharePrefenceUtils.BRAND_NAME, brands[position]);
				Intent intent = new Intent(DeviceBrandChooseActivity.this, ChoseDeviceActivity.class);
				intent.putExtra("brandName", brands[position]);
				// isShow is true only while a MainFragmentActivity added itself to AppManager and
				// has not started finishing, since the check drops finishing ones first.
				intent.putExtra("isShow", AppManager.getInstance().isSpecificActivityInStack(MainFragmentActivity.class));
				startActivity(intent);
			}
		});
		setContentView(listView);
	}
}
