/*
 * Settings screen for the display orientation and rotate option of the device held in
 * HomeActivity.mDevice. onCreate requests the current display state and registers a receiver for
 * device data. A 0x92 reply checks the matching radio button and then requests the rotate state,
 * and the 0x51 reply to that sets the rotate switch. User changes on the radio group or the switch
 * are sent to the device, and the rotate row is hidden for three device types.
 */
package com.zallelin.nologin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.customview.ShSwitchView;
import com.zallelin.nologin.utils.SendData;
import com.zallelin.nologin.utils.SharePrefenceUtils;

public class ScreenSettingActivity extends BaseActivity {
    ShSwitchView swv;
    RadioGroup rgDisplay;
    RelativeLayout rl_rotate;
    SharePrefenceUtils spUtils;
    private TextView tv_display;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_setting);
        spUtils = new SharePrefenceUtils(getBaseContext(), SharePrefenceUtils.SP_NAME);
        if(HomeActivity.mDevice!=null){
            HomeActivity.mDevice.sendData(SendData.getDisplayState());
        }
        swv = findViewById(R.id.screenSetting_swv_rotate);
        swv.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                if(HomeActivity.mDevice!=null){
                    HomeActivity.mDevice.sendData(SendData.setRotateState(isOn ? 0x1 : 0x0));
                }
            }
        });

        rl_rotate=findViewById(R.id.userinfo_rl_displayRotate);
        tv_display=findViewById(R.id.tv_display);

        rgDisplay=findViewById(R.id.rg_display);
        rgDisplay.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {

                // Any other id, such as -1 when the group is cleared, falls back to 0, which is
                // horizontal.
                int status=0;
                if(checkedId==R.id.rb_display_horizontal){
                    status=0;
                }else  if(checkedId==R.id.rb_display_vertical){
                    status=1;
                }
                // This also runs when changeRgDisplay checks a different button after a device
                // reply, so that reply's value is sent back to the device.
                setDisplayStatus(status);
            }
        });
        showDisplayOrNot();

        IntentFilter filter = new IntentFilter();
        // Registered at the end of onCreate and unregistered in onDestroy, so replies are handled
        // only while the views above exist.
        filter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
        registerReceiver(receiver,filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE".equals(intent.getAction())) {
                byte[] value  = intent.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
                // value[0] is the reply type and value[1] its value. The cast is needed because
                // 0x92 is 146, beyond the signed byte range, so the received byte only equals
                // (byte) 0x92, which is -110.
                if (value[0] == (byte) 0x92) {
                    changeRgDisplay(value[1]);
                    HomeActivity.mDevice.sendData(SendData.getRotateState());
                }else if(value[0]==0x51){
                    // Only 0x01 turns the switch on; any other value turns it off.
                    if(value[1]==0x01){
                        swv.setOn(true);
                    }else{
                        swv.setOn(false);
                    }
                }
            }
        }
    };

    private void changeRgDisplay(int displayStatus){
        // 0 selects horizontal and any other value selects vertical.
        rgDisplay.check(displayStatus==0?R.id.rb_display_horizontal:R.id.rb_display_vertical);
    }
    private void setDisplayStatus(int displayStatus){
        if(HomeActivity.mDevice!=null){
            HomeActivity.mDevice.sendData(SendData.setDisplayState(displayStatus));
        }
    }

    private void showDisplayOrNot(){
        // The first type is compared exactly and the other two ignoring case, so "B005" and "b005"
        // both hide the row.
        if(Common.userInfo.getDeviceType().equals("1668-06")
                || Common.userInfo.getDeviceType().toLowerCase().equals("b005")
                || Common.userInfo.getDeviceType().toLowerCase().equals("1770")
        ){
            rl_rotate.setVisibility(View.GONE);
        }else{
            rl_rotate.setVisibility(View.VISIBLE);
        }
    }

}
