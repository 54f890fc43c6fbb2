/*
 * Settings screen (a support Fragment) for a paired band: it shows and saves the distance unit,
 * 12/24-hour format, hand-light switch and worn hand, and pushes each change to the band through
 * HomeActivity.mDevice. onCreateView registers a BroadcastReceiver before building the controls,
 * and initView then asks the band for its distance unit. When the unit reply arrives, the receiver
 * updates the controls and asks for the time mode, so the two settings are read one after the
 * other. While the receiver applies a reply it sets isRecevier, which the radio-group listeners
 * check so the band's own values are not sent back to it. The buttons open other screens, log out,
 * restart the band, or wipe local records and send a factory-reset command.
 */
package com.zallelin.nologin;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.customview.MyCicleView;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.customview.ShSwitchView;
import com.zallelin.nologin.customview.SlidingMenu;
import com.zallelin.nologin.db.DbDao;
import com.zallelin.nologin.db.SportDetailDao;
import com.zallelin.nologin.ppg.utils.DBHelper;
import com.zallelin.nologin.service.MyApplication;
import com.zallelin.nologin.utils.DateUtil;
import com.zallelin.nologin.utils.DeviceConstant;
import com.zallelin.nologin.utils.ImageUtils;
import com.zallelin.nologin.utils.ResolveData;
import com.zallelin.nologin.utils.SendData;
import com.zallelin.nologin.utils.SharePrefenceUtils;

/**
 * Doubles as the click listener for every button and as the title bar's right-hand listener.
 * rightOnclick casts the host to MainFragmentActivity, so this fragment is expected to sit in that
 * activity.
 */
public class UserinfoActivity extends Fragment implements View.OnClickListener, MyTitleView.TitleRightOnclikListener {

    private ShSwitchView qqSwitch;
    private MyTitleView titleView;
    private Button bt_toRemind;
    private AlarmManager alarmManager;
    private Button bt_bondDevice;
    private RadioGroup radioGroup_hand;
    private RadioButton rbRight, rbLeft;
    ShSwitchView shSwitchView;
    private ShSwitchView wechatSwitch;
    Button btn_photo;
    Button btn_displaySetting;
    /**
     * Preference keys used with spUtils; only qq, TOKEN, DEVICE_MAC, DEVICE_TYPE and loginType are
     * read or written below.
     */
    private String spName = "zallelin_userinfo", DEVICE_NAME = "device_name", qq = "QQ",
            DEVICE_MAC = "address", TOKEN = "token", OPENID = "openid", sit = "sit", loginType = "login_type", DEVICE_TYPE = "device_type";
    private int DEVICE_B018 = DeviceConstant.DEVICE_B018;
    private int DeviceType;
    /**
     * True only while MyRecevier is applying a band reply to a radio group. The unit and time-mode
     * listeners read it to decide whether to send.
     */
    boolean isRecevier;
    RadioGroup rg_distance, rg_TimeMode;
    /**
     * Cached copies of the stored preferences: unitMode 0 means km and any other value mile;
     * timeMode 0 means 12-hour and any other value 24-hour.
     */
    int unitMode, timeMode;
    View rootView;
    private SharePrefenceUtils spUtils;
    private MyRecevier receiver;
    /**
     * 1 while the hand-light switch is on, 0 when off. A change of hand resends it, so the switch
     * state survives that change.
     */
    int enable = 0;
    /**
     * 0 selects the right hand and any other value the left, both when sending and when applying a
     * reply.
     */
    private int handType;
    protected boolean isRest;
    private String deviceAddress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_userinfo, null);

        alarmManager = (AlarmManager) getActivity().getSystemService(
                Context.ALARM_SERVICE);

        // Created before registerFilter and initView, because initView reads the stored settings
        // through it.
        spUtils = new SharePrefenceUtils(getActivity(),
                SharePrefenceUtils.SP_NAME);
        // Registering first puts the receiver in place before initView sends the distance-unit
        // query.
        registerFilter();
        initView(rootView);
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreateView, so it runs once per created view.
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // When the fragment is shown again, the groups are reset from the cached fields, which
        // hold the last value chosen by the user or reported by the band.
        if (!hidden) {
            rg_distance.check(unitMode==0?R.id.rb_unit_km:R.id.rb_unit_mile);
            rg_TimeMode.check(timeMode==0?R.id.rb_timeMode_12:R.id.rb_timeMode_24);
        }

        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The hand-light status is asked for only while connected. A reply that comes back as a
        // broadcast is applied by MyRecevier.
        if (HomeActivity.mDevice != null && HomeActivity.mDevice.isConnected()) {
            setValue(SendData.getHandLightStatus());
        }
        // When the language utility reports 7, the raise-to-wake row is hidden.
        if (7== MyApplication.mLanguageUtils.getLanguage()){
            rootView.findViewById(R.id.ota_rl_raiseToWake).setVisibility(View.GONE);
        }
        // Device types are compared in lower case, so "B005" also matches. getDeviceType must not
        // return null here.
        if (Common.userInfo.getDeviceType().toLowerCase().equals("b005")){
            rootView.findViewById(R.id.ota_rl_raiseToWake).setVisibility(View.GONE);
            rootView.findViewById(R.id.ota_rl_handSwtich).setVisibility(View.GONE);
        }
        if (Common.userInfo.getDeviceType().toLowerCase().equals("b005") || Common.userInfo.getDeviceType().toLowerCase().equals("1668-06")){
            btn_displaySetting.setVisibility(View.GONE);

        }
        // This check runs last, so it alone sets the display-setting button's visibility: visible
        // for "1822" and gone for every other type.
        if (Common.userInfo.getDeviceType().toLowerCase().equals("1822")){
            btn_displaySetting.setVisibility(View.VISIBLE);
        }else{
            btn_displaySetting.setVisibility(View.GONE);
        }
        // Refreshed from preferences on every resume, so values changed on other screens are
        // picked up.
        deviceAddress = spUtils.getSpString(DEVICE_MAC);
        DeviceType = spUtils.getSpInteger(DEVICE_TYPE);
        bt_toRemind.setVisibility(View.VISIBLE);
        changeTitleViewDisplay();
        // Uses the saved head image, or the bundled default if none is found. initView and
        // changeHeadView build the title head the same way.
        Bitmap bm = ImageUtils.findHeadBitmap(getActivity());
        if (bm == null)
            bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.zallelin_head);
        MyCicleView cicleView = new MyCicleView(bm);
        titleView.setHeadView(cicleView);

    }

    private void changeTitleViewDisplay() {
        // The stored login type is passed to the title bar unchanged, and rightOnclick sets it to
        // 0 on logout.
        int login = spUtils.getSpInteger(loginType);
        titleView.showLoginStatus(login);
    }

    private void initView(View view) {
        // The four unit and time-mode buttons share the app's medium typeface.
        RadioButton rb_mile = view.findViewById(R.id.rb_unit_mile);
        rb_mile.setTypeface(MyApplication.typeface_med);
        RadioButton rb_km = view.findViewById(R.id.rb_unit_km);
        rb_km.setTypeface(MyApplication.typeface_med);
        RadioButton rb_time12 = view.findViewById(R.id.rb_timeMode_12);
        rb_time12.setTypeface(MyApplication.typeface_med);
        RadioButton rb_time24 = view.findViewById(R.id.rb_timeMode_24);
        rb_time24.setTypeface(MyApplication.typeface_med);

        btn_displaySetting = view.findViewById(R.id.button_displaySetting);
        btn_displaySetting.setOnClickListener(this);
        btn_photo = view.findViewById(R.id.button_photo);
        btn_photo.setOnClickListener(this);
        rg_distance = view.findViewById(R.id.rg_distance);
        rg_TimeMode = view.findViewById(R.id.rg_timeMode);
        unitMode = spUtils.getSpInteger("DISTANCE_UNITMODE");
        timeMode = spUtils.getSpInteger("DISTANCE_TIME_MODE");
        // The groups are checked before their listeners are attached, so this first selection is
        // neither saved again nor sent to the band.
        rg_distance.check(unitMode==0?R.id.rb_unit_km:R.id.rb_unit_mile);
        rg_TimeMode.check(timeMode==0?R.id.rb_timeMode_12:R.id.rb_timeMode_24);

        rg_distance.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button to 0 (km) or 1 (mile) and saves it, even when the band
                // is absent or isRecevier is set.
                unitMode = checkedId==R.id.rb_unit_km?0:1;
                spUtils.setSpInteger("DISTANCE_UNITMODE", unitMode);
                // a change caused by the device's own report is not sent back
                if (!isRecevier) {
                    // With no device object, only the preference is updated.
                    if (HomeActivity.mDevice != null) {
                        HomeActivity.mDevice.sendData(SendData.setDistanceUnit(unitMode));
                    }
                }
            }
        });
        shSwitchView = view.findViewById(R.id.switchView_hand_light);
        shSwitchView.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                // enable is updated even when the command is dropped by setValue for lack of a
                // connection.
                enable = isOn ? 1 : 0;
                setValue(SendData.setHandStatus(isOn, handType));
            }
        });
        radioGroup_hand = view.findViewById(R.id.rg_hand);
        rbRight = view.findViewById(R.id.rb_hand_right);
        rbRight.setTypeface(MyApplication.typeface_med);
        rbRight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Checking one button in the group unchecks the other, so both listeners fire.
                // Only the newly checked one passes this test. For example, tapping left gives
                // right isChecked=false (ignored) and left isChecked=true, which sets handType to
                // 1 and sends setHandStatus(enable == 1, 1).
                if (isChecked) {
                    handType = 0;
                    byte[] value = SendData.setHandStatus(enable == 1, 0);
                    setValue(value);
                }

            }
        });
        rbLeft = view.findViewById(R.id.rb_hand_left);
        rbLeft.setTypeface(MyApplication.typeface_med);
        rbLeft.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                if (isChecked) {
                    handType = 1;
                    byte[] value = SendData.setHandStatus(enable == 1, 1);
                    setValue(value);
                }
            }
        });
        // Restart, factory reset and debug mode are all handled in onClick.
        view.findViewById(R.id.bt_about_restart).setOnClickListener(this);
        view.findViewById(R.id.bt_about_resetFactory).setOnClickListener(this);
        view.findViewById(R.id.bt_about_debugMode).setOnClickListener(this);
        rg_TimeMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Same pattern as the unit listener: 0 for 12-hour, 1 for 24-hour, saved and then
                // sent unless a band reply is being applied.
                timeMode = checkedId==R.id.rb_timeMode_12?0:1;
                spUtils.setSpInteger("DISTANCE_TIME_MODE", timeMode);
                if (!isRecevier) {
                    if (HomeActivity.mDevice != null) {
                        HomeActivity.mDevice.sendData(SendData.setTimeMode(timeMode));
                    }
                }
            }
        });
        // Starts the read chain; the receiver asks for the time mode once this reply arrives.
        getDistanceUnit();
        view.findViewById(R.id.button_usersetting_device_info).setOnClickListener(this);
        view.findViewById(R.id.button_userinfo_set).setOnClickListener(this);
        bt_toRemind = view.findViewById(R.id.button_userinfo_sport);
        bt_toRemind.setOnClickListener(this);

        titleView = view.findViewById(R.id.myTitleView_usersetting);
        titleView.setbackground(R.drawable.userinfo_title);
        // Color 0 is fully transparent, so the title drawable set just above shows through the top
        // bar.
        titleView.rl_topBar.setBackgroundColor(0);
        bt_bondDevice = view.findViewById(R.id.button_usersetting_device_info);

        Drawable drawable = getResources().getDrawable(R.drawable.title_left);
        titleView.setTitleLeftDrawable(drawable);
        // The right action logs out (rightOnclick), and the left action toggles the host's sliding
        // menu.
        titleView.setRightListener(this);
        titleView.setLeftListener(new MyTitleView.TitleLeftOnclikListener() {

            @Override
            public void leftOnclick() {
                SlidingMenu menu = getActivity().findViewById(
                        R.id.slidingmenu);
                menu.toggle();
            }
        });
        titleView.setHeadViewVisable();
        Bitmap bm = ImageUtils.findHeadBitmap(getActivity());
        if (bm == null)
            bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.zallelin_head);
        MyCicleView cicleView = new MyCicleView(bm);
        titleView.setHeadView(cicleView);

        boolean qqState = spUtils.getSpBoolean(qq);
        // Read once when the view is built, so the switch listener keeps this value until the view
        // is recreated.
        final String token = spUtils.getSpString(TOKEN);


        qqSwitch = view.findViewById(R.id.shSwitchView_qq);
        qqSwitch.setOn(qqState);
        qqSwitch.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                // Without a token the switch state is not stored and the QQ login dialog is shown
                // instead.
                if (token == null) {
                    toLoginByQQ();
                } else {
                    spUtils.setSpBoolean(qq, isOn);
                }
            }
        });

    }

    /**
     * The query is sent whenever a device object exists; unlike setValue, the connection state is
     * not checked.
     */
    private void getDistanceUnit() {
        if (HomeActivity.mDevice != null) {
            HomeActivity.mDevice.sendData(SendData.getDistanceUnit());
        }

    }

    private void getTimeMode() {
        if (HomeActivity.mDevice != null) {
            HomeActivity.mDevice.sendData(SendData.getTimeMode());
        }
    }

    /**
     * Asks whether to log in with QQ. Cancel turns the QQ switch back off.
     */
    protected void toLoginByQQ() {

        new AlertDialog.Builder(getActivity())
                .setMessage("是否登录QQ")
                .setTitle("暂未绑定QQ")
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                qqSwitch.setOn(false);
                            }
                        }).create().show();
    }

    protected void setAlarm(boolean isOn) {

        Intent intent = new Intent(
                "android.intent.action.ALARM_RECEIVER");
        intent.addCategory("android.intent.category.jstylelife");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                getActivity(), 0, intent, 0);

        if (isOn) {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                    DateUtil.getAlarmTime(getActivity()),
                    AlarmManager.INTERVAL_HOUR, pendingIntent);
        } else {
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * Public so callers can refresh the title head after the saved image changes. It builds the
     * head the same way as onResume.
     */
    public void changeHeadView() {
        Bitmap bm = ImageUtils.findHeadBitmap(getActivity());

        if (bm == null)
            bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.zallelin_head);

        MyCicleView cicleView = new MyCicleView(bm);
        titleView.setHeadView(cicleView);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_about_resetFactory:
                showRestDialog();
                break;
            case R.id.bt_about_restart:
                // Restart is sent only to a connected band; otherwise the tap does nothing.
                if (HomeActivity.mDevice == null || !HomeActivity.mDevice.isConnected()) {

                } else {
                    isRest = true;
                    HomeActivity.mDevice.sendData(SendData.reStart());
                }
                break;
            case R.id.button_displaySetting:
                Intent intent=new Intent(getActivity(),ScreenSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.bt_about_debugMode:
                Intent debugMode = new Intent(getContext(),DebugModeActivity.class);
                startActivity(debugMode);
                break;
            case R.id.button_photo:
                // A 16-byte frame, zero except bytes 0, 1 and 15, is sent whenever a device object
                // exists. The photo screen opens either way.
                byte[] command = new byte[16];
                if (HomeActivity.mDevice != null) {
                    command[0] = (byte) 0x90;
                    command[1] = 0x01;
                    command[15] = (byte) 0x91;
                    HomeActivity.mDevice.sendData(command);

                }
                Intent photo=new Intent(getContext(),Photo2Activity.class);
                startActivity(photo);
                break;
            case R.id.button_userinfo_set:
                Intent userInfo = new Intent(getActivity(), SetUserInfoActivity.class);
                // Both the user-info and device screens receive isShow=true.
                userInfo.putExtra("isShow", true);
                startActivity(userInfo);
                break;
            case R.id.button_userinfo_sport:
                Intent sport = new Intent(getActivity(), RemindActivity.class);
                startActivity(sport);
                break;
            case R.id.button_usersetting_device_info:
                // No saved MAC address leads to the brand chooser. Otherwise the device chooser
                // opens with the saved brand name.
                if (TextUtils.isEmpty(spUtils.getSpString(SharePrefenceUtils.DEVICE_MAC))) {
                    Intent brandChoose = new Intent(getContext(), DeviceBrandChooseActivity.class);
                    startActivity(brandChoose);
                } else {
                    String brandName = spUtils.getSpString(SharePrefenceUtils.BRAND_NAME);
                    Intent device = new Intent(getActivity(), ChoseDeviceActivity.class);
                    device.putExtra("isShow", true);
                    device.putExtra("next", "next");
                    device.putExtra("brandName", brandName);
                    startActivity(device);
                }
                break;

            default:
                break;
        }

    }

    /**
     * Confirms a factory reset. On OK with a connected band, it deletes the bound address's
     * records from the two DAOs, clears the GPS, heart-rate/blood-pressure and PPG tables, and
     * only then sends the reset command. If the band is not connected, nothing is deleted or sent.
     */
    private void showRestDialog() {
        new AlertDialog.Builder(getActivity())
                .setMessage(getActivity().getString(R.string.Restore_factory_tips))
                .setTitle(getActivity().getString(R.string.Restore_factory))
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                if (HomeActivity.mDevice == null || !HomeActivity.mDevice.isConnected()) {

                                } else {
                                    isRest = true;
                                    String bondAddress = spUtils.getSpString(SharePrefenceUtils.DEVICE_MAC);
                                    DbDao dbDao = DbDao.getDBdao(getContext());
                                    dbDao.deleteData(bondAddress);

                                    SportDetailDao detailDao = new SportDetailDao(getContext());
                                    detailDao.deleteData(bondAddress);

                                    DBHelper helper = DBHelper.getDbHelper(getContext());

                                    helper.deleteGpsTracks();
                                    helper.deleteGpsTrackDetails();
                                    helper.deleteHrAndBp();
                                    helper.deletePPGDatas();

                                    HomeActivity.mDevice.sendData(SendData.resetFactoryMode());

                                }
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        }).create().show();
    }

    public void ShareSuccess(String userName, String headUrl) {
    }

    public void ShareFailed() {
    }

    @Override
    public void rightOnclick() {
        // Logout: stores login type 0, which changeTitleViewDisplay later shows, removes the
        // fragment, opens LoginActivity and finishes the host.
        spUtils.setSpInteger(loginType, 0);
        ((MainFragmentActivity) getActivity()).removeFrangment();
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    private void registerFilter() {
        // Only the data-available action is registered, so onReceive sees nothing else.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
        receiver = new MyRecevier();
        getActivity().registerReceiver(receiver, filter);
    }

    /**
     * Commands sent through here are dropped without notice when the band is absent or
     * disconnected.
     */
    private void setValue(byte[] value) {
        if (HomeActivity.mDevice != null && HomeActivity.mDevice.isConnected())
            HomeActivity.mDevice.sendData(value);
    }

    /**
     * Inner class, so it updates the fragment's controls and flags directly. Each reply is routed
     * by its first byte.
     */
    class MyRecevier extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE")) {
                byte[] value = intent.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
                // Each handled reply reads value[1], so shorter arrays are ignored.
                if (value == null || value.length < 2) {
                    return;
                }
                // isRecevier is held while check() runs, which may call the unit listener more
                // than once, so that none of those calls sends the device's own report back to it.
                if (value[0] == 0x4f) {
                    isRecevier = true;
                    // value[1] is stored as is, and any non-zero value selects mile.
                    spUtils.setSpInteger("DISTANCE_UNITMODE", value[1]);
                    rg_distance.check(value[1]==0?R.id.rb_unit_km:R.id.rb_unit_mile);
                    isRecevier = false;
                    // Chains the next query: the time mode is asked for only after the unit reply
                    // has been applied.
                    getTimeMode();
                } else if(value[0] == 0x38){
                    // Same echo suppression as the unit report.
                    isRecevier = true;
                    spUtils.setSpInteger("DISTANCE_TIME_MODE", value[1]);
                    rg_TimeMode.check(value[1]==0?R.id.rb_timeMode_12:R.id.rb_timeMode_24);
                    isRecevier = false;
                }
                else if(value[0] == 0x3b && value.length > 2){
                    enable = ResolveData.getLowValue(value[1]);
                    handType = ResolveData.getLowValue(value[2]);
                    shSwitchView.setOn(enable == 1);
                    if (handType == 0) {
                        rbRight.setChecked(true);
                    } else {
                        rbLeft.setChecked(true);
                    }
                }
            }
        }
    }
}
