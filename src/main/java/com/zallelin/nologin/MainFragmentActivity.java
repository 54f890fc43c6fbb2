package com.zallelin.nologin;

import android.os.Bundle;

import com.zallelin.nologin.utils.AppManager;

/**
 * The main screen: the settings fragment in a sliding menu's frame.
 */
public class MainFragmentActivity extends BaseActivity {
	private UserinfoActivity userinfoFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_main_fragment);
		userinfoFragment = new UserinfoActivity();
		getSupportFragmentManager().beginTransaction().add(R.id.fl_content, userinfoFragment).commit();
	}

	/** Removes the settings fragment. */
	public void removeFrangment() {
		getSupportFragmentManager().beginTransaction().remove(userinfoFragment).commit();
	}
}
