/*
 * Sets up process-wide state once, before any activity starts: crash reporting, shared-preference
 * access, the language helper, a named background handler thread aimed at the account server, the
 * Common.isGoogle flag, cached user info and a set of typefaces. Other classes read these static
 * fields directly, so they stay null until onCreate has run. When the IS_FIRST preference reads
 * false it also stores a default activity period listing all seven days.
 */
package com.zallelin.nologin.service;

import android.graphics.Typeface;
import android.os.StrictMode;
import android.support.multidex.MultiDexApplication;

import com.zallelin.nologin.HomeActivity;
import com.zallelin.nologin.R;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.common.UserInfo;
import com.zallelin.nologin.utils.ZallelinHandlerThread;
import com.zallelin.nologin.utils.LanguageUtils;
import com.zallelin.nologin.utils.SharePrefenceUtils;
import com.tencent.bugly.crashreport.CrashReport;

public class MyApplication extends MultiDexApplication{
	public static LanguageUtils mLanguageUtils=null;
	public static Typeface typeface_trade;//Trade Gothic
	public static Typeface typeface_tradeBold;//TradeGothicLTCom-Bold_0.ttf
	public static Typeface typeface_boy;//Barnacle_Boy_Font_by_7NTypes.otf
	public static Typeface typeface_bld;//Brandon_bld_0
	public static Typeface typeface_med;//Brandon_med
	public static Typeface typeface_reg;//Brandon_reg
	public static Typeface typeface_marshmallow;//Soft_Marshmallow
	public static ZallelinHandlerThread handlerThread=null;
	@Override
	public void onCreate() {
		super.onCreate();
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		// Assigned here so HomeActivity's static helper already exists when any activity is
		// created; it opens the same preference file as the local spUtil further down.
		HomeActivity.spUtil=new SharePrefenceUtils(getApplicationContext(),SharePrefenceUtils.SP_NAME);
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		builder.detectFileUriExposure();
		mLanguageUtils=new LanguageUtils(getApplicationContext());
		handlerThread=new ZallelinHandlerThread("Band_Network");
		// The server URL is set before start() so it is in place when the thread begins running.
		handlerThread.setServerUrl(getString(R.string.account_server));
		handlerThread.start();
		// A stored language value of 1 clears Common.isGoogle; every other value sets it.
		if (mLanguageUtils.getLanguage()==1) {
			Common.isGoogle=false;
		}else {
			Common.isGoogle=true;
		}
		Common.userInfo = UserInfo.getUserInfoFromSharedPreferences(getApplicationContext());
		// Each typeface is loaded once and kept in a static field so views can share it;
		// createFromAsset throws if a named asset file is absent, which would abort startup.
		typeface_trade=Typeface.createFromAsset(getApplicationContext().getAssets(), "TradeGothic_0.otf");
		typeface_tradeBold=Typeface.createFromAsset(getApplicationContext().getAssets(), "TradeGothicLTCom-Bold_0.ttf");
		Common.typeface_number=Typeface.createFromAsset(getApplicationContext().getAssets(), "Count.ttf");
		typeface_boy=Typeface.createFromAsset(getApplicationContext().getAssets(), "Barnacle_Boy_Font_by_7NTypes.otf");
		typeface_bld=Typeface.createFromAsset(getApplicationContext().getAssets(), "Brandon_bld_0.otf");
		typeface_med=Typeface.createFromAsset(getApplicationContext().getAssets(), "Brandon_med_0.otf");
		typeface_reg=Typeface.createFromAsset(getApplicationContext().getAssets(), "Brandon_reg_0.otf");
		typeface_marshmallow=Typeface.createFromAsset(getApplicationContext().getAssets(), "Soft_Marshmallow.otf");
		SharePrefenceUtils spUtil=new SharePrefenceUtils(getApplicationContext(),SharePrefenceUtils.SP_NAME);
		// Only the default period is written here; this method leaves the IS_FIRST flag itself
		// unchanged.
		if(!spUtil.getSpBoolean(SharePrefenceUtils.IS_FIRST)){
			spUtil.setSpString("activity_period", "Sun Mon Tue Wed Thur Fri Sat");
		}
	}
	@Override
	public void onTerminate() {
		super.onTerminate();
		handlerThread.interrupt();
	}

}
