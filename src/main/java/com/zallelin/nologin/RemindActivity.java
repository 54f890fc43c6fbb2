/*
 * Settings screen for message reminders, where each app switch loads its on/off state from shared
 * preferences and writes it back when toggled. A master switch turns off and disables every app
 * switch, and its saved off state is applied again at the end of initView. The messaging and
 * social app switches save a change only when this package has notification listener access, as
 * checked by isEnabled; otherwise turning one on flips it back off and offers to open the system
 * listener settings. onCreate and onRequestPermissionsResult ask for the contacts, phone state and
 * SMS permissions one after another, and two buttons open other screens.
 */
package com.zallelin.nologin;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.customview.ShSwitchView;
import com.zallelin.nologin.customview.TipsDialog;
import com.zallelin.nologin.utils.SharePrefenceUtils;

public class RemindActivity extends BaseActivity implements View.OnClickListener {
	private SharePrefenceUtils spUtils;
	private MyTitleView titleView;
	private Button clock;
	private Button sport_remind;
	private ShSwitchView switchView_wechart;
	private ShSwitchView switchView_qq;
	private ShSwitchView switchView_sms;
	private ShSwitchView switchView_phone;
	private TimePicker timePicker;
	private Dialog timeDialog;
	private Button bt_confim;
	private Button bt_cancle;

	private String spName = "zallelin_userinfo";
	private String SP_PHONE = "zallelin_phone";
	private String SP_SMS = "zallelin_sms";
	private String SP_QQ = "zallelin_qq";
	private String SP_WECHART = "zallelin_wechart";
	private String SP_HOUR = "zallelin_hour";
	private String SP_MIN = "zallelin_min";
	private String SP_NOTIFICATION_MAIN = "zallelin_NOTIFICATION_MAIN";
	private int noteType;
	private int saveHour;
	private int saveMin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind);
		spUtils = new SharePrefenceUtils(RemindActivity.this, SharePrefenceUtils.SP_NAME);
		initView();

		// Only the first missing permission is requested here, in the order contacts, phone state,
		// SMS; onRequestPermissionsResult asks for each later one after the previous one is
		// granted.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

			// While contacts permission is missing, the SMS switch is shown off, and the saved
			// state is kept.
			boolean smsState = spUtils.getSpBoolean(SP_SMS);
			// Reading the value before setOn and writing it back after leaves SP_SMS unchanged,
			// even if setOn fires the listener that initView has already registered on this
			// switch.
			switchView_sms.setOn(false);
			spUtils.setSpBoolean(SP_SMS, smsState);
			// No explanation needed, we can request the permission.
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.READ_CONTACTS},
					1);

		} else if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {


			// No explanation needed, we can request the permission.
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.READ_PHONE_STATE},
					1);
		} else if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {


			// No explanation needed, we can request the permission.
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.RECEIVE_SMS},
					1);
		}
	}

	/**
	 * Continues the permission chain. All requests use code 1, so the step is chosen by
	 * permissions[0], not requestCode. A denial at any step, or an interrupted request with empty
	 * arrays, ends the chain, and later permissions are not asked for again until the next
	 * onCreate.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (grantResults.length == 0) {
			return;
		}

		// If the next permission is already held, this branch requests nothing more. For example,
		// contacts granted with phone state already held does not go on to RECEIVE_SMS.
		if (permissions[0].equals(Manifest.permission.READ_CONTACTS) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			if (ContextCompat.checkSelfPermission(RemindActivity.this,
					Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(RemindActivity.this,
						new String[]{Manifest.permission.READ_PHONE_STATE},
						1);
			}
		} else if (permissions[0].equals(Manifest.permission.READ_PHONE_STATE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			if (ContextCompat.checkSelfPermission(RemindActivity.this,
					Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {

				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(RemindActivity.this,
						new String[]{Manifest.permission.RECEIVE_SMS},
						1);
			}
		}
	}

	/**
	 * Package-private and assigned in initView after mainListener is created; the listener reads
	 * them only when it runs, so they are set before any toggle or the direct call at the end of
	 * initView.
	 */
	ShSwitchView shSwitchView_whatsapp;
	ShSwitchView shSwitchView_twitter;
	ShSwitchView shSwitchView_facebook;
	ShSwitchView shSwitchView_notificationMain;


	/**
	 * Builds each switch in a fixed order: saved states are read first, then the master switch is
	 * set and given its listener, then each app switch is set to its saved state and gets a
	 * listener for its own key.
	 */
	private void initView() {
		titleView = findViewById(R.id.myTitleView_remind);

		sport_remind = findViewById(R.id.button_remind_sport);
		sport_remind.setOnClickListener(this);

		// All saved states are read before any switch or listener exists, so no listener can
		// overwrite them before they are applied.
		boolean qqState = spUtils.getSpBoolean(SP_QQ);
		boolean wechartState = spUtils.getSpBoolean(SP_WECHART);
		boolean smsState = spUtils.getSpBoolean(SP_SMS);
		boolean phoneState = spUtils.getSpBoolean(SP_PHONE);
		boolean facebookState = spUtils.getSpBoolean("FACEBOOK_ENABLE");
		boolean whatsappState = spUtils.getSpBoolean("WHATSAPP_ENABLE");

		boolean twitterState = spUtils.getSpBoolean("TWITTER_ENABLE");
		boolean notificationMainState = spUtils.getSpBoolean(SP_NOTIFICATION_MAIN);


		shSwitchView_notificationMain = findViewById(R.id.shSwitchView_notification);
		// The master state is restored before its listener is attached, so restoring it does not
		// run mainListener.
		shSwitchView_notificationMain.setOn(notificationMainState);
		// This listener touches switches that are looked up further down. It fires on user
		// toggles, and is called once more at the end of initView when the master was saved off.
		final ShSwitchView.OnSwitchStateChangeListener mainListener = new ShSwitchView.OnSwitchStateChangeListener() {
			@Override
			public void onSwitchStateChange(boolean isOn) {
				// Off turns every app switch off and disables it. On only enables them again and
				// does not restore them, so each stays off until the user turns it back on.
				if (!isOn) {
					shSwitchView_facebook.setOn(false, false);
					shSwitchView_facebook.setEnabled(false);
					shSwitchView_twitter.setOn(false, false);
					shSwitchView_twitter.setEnabled(false);
					shSwitchView_whatsapp.setOn(false, false);
					shSwitchView_whatsapp.setEnabled(false);
					switchView_phone.setOn(false, false);
					switchView_phone.setEnabled(false);
					switchView_sms.setOn(false, false);
					switchView_sms.setEnabled(false);
					switchView_wechart.setOn(false, false);
					switchView_wechart.setEnabled(false);
					switchView_qq.setOn(false, false);
					switchView_qq.setEnabled(false);
				} else {
					shSwitchView_facebook.setEnabled(true);
					shSwitchView_twitter.setEnabled(true);
					shSwitchView_whatsapp.setEnabled(true);
					switchView_phone.setEnabled(true);
					switchView_sms.setEnabled(true);
					switchView_wechart.setEnabled(true);
					switchView_qq.setEnabled(true);
				}
				spUtils.setSpBoolean(SP_NOTIFICATION_MAIN, isOn);
			}
		};
		shSwitchView_notificationMain.setOnSwitchStateChangeListener(mainListener);

		switchView_phone = findViewById(R.id.shSwitchView_phone);
		// Like the master switch, each app switch gets its saved state before its listener is
		// attached.
		switchView_phone.setOn(phoneState);

		switchView_sms = findViewById(R.id.shSwitchView_sms);
		switchView_sms.setOn(smsState);

		switchView_qq = findViewById(R.id.shSwitchView_remind_qq);
		switchView_qq.setOn(qqState);

		switchView_wechart = findViewById(R.id.shSwitchView_remind_wechart);
		switchView_wechart.setOn(wechartState);


		// Phone and SMS save every change directly, without the notification access check that the
		// app switches below use.
		switchView_phone.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {

			@Override
			public void onSwitchStateChange(boolean isOn) {
				spUtils.setSpBoolean(SP_PHONE, isOn);
			}
		});
		switchView_sms.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {

			@Override
			public void onSwitchStateChange(boolean isOn) {
				spUtils.setSpBoolean(SP_SMS, isOn);

			}
		});
		switchView_qq.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {

			@Override
			public void onSwitchStateChange(boolean isOn) {
				// Without notification listener access nothing is saved: turning the switch on
				// starts the revert-and-ask path, and turning it off is ignored. With access, the
				// new state is stored. The Wechart, Twitter, WhatsApp and Facebook switches below
				// follow the same pattern with their own keys.
				if (!isEnabled()) {
					if (isOn) {
						enableNotifyCation(switchView_qq);
					}

				} else {
					spUtils.setSpBoolean(SP_QQ, isOn);
				}


			}
		});
		switchView_wechart.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {

			@Override
			public void onSwitchStateChange(boolean isOn) {
				if (!isEnabled()) {
					if (isOn) {
						enableNotifyCation(switchView_wechart);
					}

				} else {
					spUtils.setSpBoolean(SP_WECHART, isOn);
				}

			}
		});

		// These three switches use literal keys that must match the reads at the top of initView.
		shSwitchView_twitter = findViewById(R.id.shSwitchView_remind_twitter);
		shSwitchView_twitter.setOn(twitterState);
		shSwitchView_twitter.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {

			@Override
			public void onSwitchStateChange(boolean isOn) {
				if (!isEnabled()) {
					if (isOn) {
						enableNotifyCation(shSwitchView_twitter);
					}

				} else {
					spUtils.setSpBoolean("TWITTER_ENABLE", isOn);
				}

			}
		});

		shSwitchView_whatsapp = findViewById(R.id.shSwitchView_remind_whatsapp);
		shSwitchView_whatsapp.setOn(whatsappState);
		shSwitchView_whatsapp.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {

			@Override
			public void onSwitchStateChange(boolean isOn) {
				if (!isEnabled()) {
					if (isOn) {
						enableNotifyCation(shSwitchView_whatsapp);
					}

				} else {
					spUtils.setSpBoolean("WHATSAPP_ENABLE", isOn);
				}
			}
		});

		shSwitchView_facebook = findViewById(R.id.shSwitchView_remind_FACEBOOK);
		shSwitchView_facebook.setOn(facebookState);
		shSwitchView_facebook.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {

			@Override
			public void onSwitchStateChange(boolean isOn) {
				if (!isEnabled()) {
					if (isOn) {
						enableNotifyCation(shSwitchView_facebook);
					}

				} else {
					spUtils.setSpBoolean("FACEBOOK_ENABLE", isOn);
				}


			}
		});

		clock = findViewById(R.id.button_remind_set);
		clock.setOnClickListener(this);
		// A master switch saved off keeps the app switches off and locked on every start. One never
		// saved leaves them as they are.
		if (!notificationMainState && getSharedPreferences(SharePrefenceUtils.SP_NAME, MODE_PRIVATE).contains(SP_NOTIFICATION_MAIN)) {
			mainListener.onSwitchStateChange(false);
		}
	}

	/**
	 * Turns the given switch back off 400 ms later through a Handler on the calling thread's
	 * looper, here the main thread, and shows the access dialog at once. The switch therefore ends
	 * up off whichever button the user picks.
	 */
	void enableNotifyCation(ShSwitchView shSwitchView) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				shSwitchView.setOn(false);
			}
		}, 400);

		showConfirmDialog();
	}

	/**
	 * Intent action for the system screen where notification listener access is granted; the OK
	 * button in showConfirmDialog opens it.
	 */
	private static final String ACTION_NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";

	private void openNotificationAccess() {
		startActivity(new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS));
	}

	/**
	 * Cancelable dialog: OK opens the listener settings, while Cancel or dismissing it does
	 * nothing further.
	 */
	private void showConfirmDialog() {

		new AlertDialog.Builder(RemindActivity.this)
				.setMessage(getString(R.string.enable_notifcation_tips))
				.setTitle(getString(R.string.enable_notify_title))
				.setIconAttribute(android.R.attr.alertDialogIcon)
				.setCancelable(true)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								openNotificationAccess();
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						}).create().show();
	}

	/**
	 * Settings.Secure key whose value lists the enabled notification listeners as flattened
	 * component names separated by colons.
	 */
	private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";

	/**
	 * Returns true when any entry in that list belongs to this package. For a value with two
	 * entries, splitting on ':' gives two names, and each is unflattened. An entry that does not
	 * parse yields null and is skipped, and the first entry whose package equals getPackageName()
	 * ends the search. An empty or missing value returns false.
	 */
	private boolean isEnabled() {
		String pkgName = getPackageName();
		final String flat = Settings.Secure.getString(RemindActivity.this.getContentResolver(),
				ENABLED_NOTIFICATION_LISTENERS);
		if (!TextUtils.isEmpty(flat)) {
			final String[] names = flat.split(":");
			for (int i = 0; i < names.length; i++) {
				final ComponentName cn = ComponentName.unflattenFromString(names[i]);
				if (cn != null) {
					if (TextUtils.equals(pkgName, cn.getPackageName())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Routes the two buttons registered in initView: the set button opens ClockActivity and the
	 * sport button opens ActivityTimeAlarmActivity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_remind_set:
			Intent intent = new Intent(RemindActivity.this, ClockActivity.class);
			startActivity(intent);
			break;

		case R.id.button_remind_sport:
			Intent plan = new Intent(this, ActivityTimeAlarmActivity.class);
			this.startActivity(plan);
			break;
		default:
			break;
		}

	}

	private void showAcitvityDialog() {
		TipsDialog dialog = TipsDialog.creatTipsDialog(RemindActivity.this, R.layout.activity_activitytime);
		dialog.show();
	}
}
