/*
 * Lets the user find, connect and bind a Bluetooth LE wristband, and shows or clears the bound
 * device. A tap on the connect button checks location permission and Bluetooth state, then starts
 * an LE scan guarded by a 20-second watchdog; the first scan result stops the scan and opens
 * DeviceManagerActivity so the user can pick a device. The picked device comes back through
 * onActivityResult and is connected through the shared HomeActivity.mDevice under a 20-second
 * connect watchdog. The services-discovered broadcast cancels that watchdog, swaps the screen to
 * the device panel and sends the time. The bound MAC and name live in SharePrefenceUtils; several
 * methods reread them before acting, and unbinding wipes them together with the stored records,
 * while the refresh, skip and close runnables tie the not-scanned and not-found dialogs back into
 * the scan and layout state.
 */
package com.zallelin.nologin;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.nologin.adapter.ScanDeviceAdapter;
import com.zallelin.nologin.ble.BraceletDevice;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.customview.TipsDialog;
import com.zallelin.nologin.db.DbDao;
import com.zallelin.nologin.db.SportDetailDao;
import com.zallelin.nologin.dialogs.DeviceNotFoundDialog;
import com.zallelin.nologin.dialogs.DeviceNotScannedDialog;
import com.zallelin.nologin.entity.SportData;
import com.zallelin.nologin.fragment.Frangmentj087;
import com.zallelin.nologin.ppg.utils.DBHelper;
import com.zallelin.nologin.utils.AppManager;
import com.zallelin.nologin.utils.DateUtil;
import com.zallelin.nologin.utils.DeviceConstant;
import com.zallelin.nologin.utils.SendData;
import com.zallelin.nologin.utils.SharePrefenceUtils;
import com.zallelin.nologin.utils.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for its own buttons and as the right-button listener of the title
 * bar, so both onClick and rightOnclick are entry points from the UI.
 */
public class ChoseDeviceActivity extends BaseActivity implements View.OnClickListener, MyTitleView.TitleRightOnclikListener {

    private int NEEDUPDATE = 15;
    
    private int UPDATEPRED = 14;
    private int TIMEOUT = 13;
    private int UPDATE_FAILED = 12;
    protected int SendDfu = 11;
    private int NOTNEEDUPDATE = 10;
    
    /**
     * Created with the looper of the thread that builds the activity, which is the main thread, so
     * the scan and connect watchdogs and the delayed time send all run on the UI thread; onDestroy
     * removes every callback and then nulls it.
     */
    Handler mHandler = new Handler();
    /**
     * Request code for DeviceManagerActivity; onActivityResult connects to its "device" extra on
     * RESULT_OK and stops the scanning animation on RESULT_CANCELED.
     */
    private static final int REQ_SCAN_LIST = 0x0AAA;
    /**
     * Filled from the launching intent in initView and passed on to DeviceManagerActivity;
     * initView calls equals on it, so the launching intent has to carry a brandName extra.
     */
    String brandName = "";
    private SharePrefenceUtils spUtils;
    
    /**
     * Never assigned, so it holds Java's default 0 and is the request code for the
     * enable-Bluetooth prompt; onActivityResult checks the REQ_SCAN_LIST/RESULT_OK case before
     * this one.
     */
    @SuppressWarnings("unused")
    private int REQUEST_ENABLE_BT;
    private BluetoothAdapter mBluetoothAdapter;

    private Dialog bondDialog;
    private Button bt_confim;
    private ImageView iv_bracelet;

    /**
     * True from startScan(true) until startScan(false), the scan watchdog or the first scan
     * result; the scan callback checks it so only one result opens the device list.
     */
    private boolean isScanning = false;

    /**
     * Cached MAC of the bound device, where null or empty means nothing is bound; it is reread
     * from preferences in onClick, changeDisplayButton and after a connect, because the preference
     * can change while this screen is open.
     */
    private String bondAddress;
    /**
     * Loaded from preferences in initView; changBindOrShowDevice overwrites it with its argument
     * when no MAC is bound.
     */
    private int deviceType;
    private ListView listView;
    private ScanDeviceAdapter deviceAdapter;
    /**
     * Backing list handed to deviceAdapter; startScan(true) calls clear on the adapter before
     * every new scan.
     */
    private ArrayList<BluetoothDevice> devices;
    private int sendDay;

    private Dialog dialog;

    private boolean isStart;

    private SportDetailDao detailDao;
    public String sendType;
    public String version;
    protected String downUrl;

    private ProgressDialog downDialog;

    private ProgressDialog progressDialog;

    private String mFilePath;

    private ProgressDialog mProgressDialog;

    private String type;

    BluetoothDevice pairedDevice;
    private int DEVICE_B018 = DeviceConstant.DEVICE_B018;

    private TimerTask task;

    private Timer timer;

    private boolean isNeedDfu;

    private DbDao dbDao;

    @SuppressWarnings("unused")
    private SportData totalData;

    private TextView tv_rpogress;

    private TipsDialog sycDialog;

    private TipsDialog otaDialog;

    /**
     * Taken from the launching intent; when false, the title's right button opens
     * MainFragmentActivity before this screen is closed.
     */
    private boolean isShow;

    /**
     * Returns early, before the receiver is registered or any view is bound, when the device has
     * no Bluetooth adapter; onDestroy uses the same null check to decide whether to unregister.
     */
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.choice_device_pro);

        // Use this check to determine whether BLE is supported on the device.
        // Then you can selectively disable BLE-related features.
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, getResources().getString(R.string.ble_not_supported), Toast.LENGTH_SHORT).show();
            finish();
            Log.e("asdasd", "asdasd");
            return;
        }

        // Built here so the connect watchdog and the services-discovered receiver can call dismiss
        // even if no connect has started; startConntDialog replaces it with a new, shown instance
        // for each connect.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.connectting));
        progressDialog.setCancelable(false);

        registerFilter();
        // Raised while this screen is open; finish and onDestroy both set it back to false.
        Tools.isChoice = true;
        detailDao = new SportDetailDao(this);
        dbDao = DbDao.getDBdao(getApplicationContext());
        initView();

    }

    /**
     * Subscribes the anonymous receiver field to the DFU progress and error actions, the four GATT
     * service actions and "onDescriptorWrite"; of these, that receiver acts only on
     * services-discovered.
     */
    private void registerFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS");
        intentFilter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR");

        intentFilter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("onDescriptorWrite");
        registerReceiver(receiver, intentFilter);
    }

    /**
     * Binds the views, loads the bound MAC and device type, chooses the bracelet picture from
     * brandName and sets up the title bar; getViews runs last because it reads bondAddress, which
     * is loaded a few lines earlier.
     */
    private void initView() {
        
        iv_bracelet = findViewById(R.id.chosenDevice_iv_bracelet);
        btn_connect = findViewById(R.id.chosenDevice_btn_connect);
        btn_connect.setOnClickListener(this);
        tv1 = findViewById(R.id.chosenDevice_tv1);
        tv_prompt1 = findViewById(R.id.chosenDevice_tv_prompt1);
        tv_prompt2 = findViewById(R.id.chosenDevice_tv_prompt2);
        iv_scanning = findViewById(R.id.chosenDevice_iv_scanning);

        spUtils = new SharePrefenceUtils(this, SharePrefenceUtils.SP_NAME);
        
        isShow = getIntent().getBooleanExtra("isShow", false);
        brandName = getIntent().getStringExtra("brandName");
        // Only these two brand strings change the picture; any other value keeps the layout's
        // default image.
        if(brandName.equals("Nuband Active 3")){
        	iv_bracelet.setImageDrawable(getResources().getDrawable(R.drawable.device_1822));
        }else if(brandName.equals("Nuband Jr Champs")){
        	iv_bracelet.setImageDrawable(getResources().getDrawable(R.drawable.device_j045_71));
        }
        deviceType = spUtils.getSpInteger(SharePrefenceUtils.DEVICE_TYPE);
        // A stored type of 20 is rewritten to 1 both in the field and in preferences, so later
        // reads of DEVICE_TYPE also return 1.
        if (deviceType == 20) {
            deviceType = 1;
            spUtils.setSpInteger(SharePrefenceUtils.DEVICE_TYPE, 1);
        }
        bondAddress = spUtils.getSpString(SharePrefenceUtils.DEVICE_MAC);

        devices = new ArrayList<BluetoothDevice>();
        deviceAdapter = new ScanDeviceAdapter(this, devices);
        
        showBindDevice();
        MyTitleView myTitleView = findViewById(R.id.myTitleView_device_pro);
        myTitleView.setRightListener(this);
        myTitleView.setRightVisible(View.GONE);
        // When MainFragmentActivity is not in the activity stack, the left title button is hidden.
        if (!AppManager.getInstance().isSpecificActivityInStack(MainFragmentActivity.class)) {
            myTitleView.setLeftVisible(View.GONE);
        }
        String next = getIntent().getStringExtra("next");
        // A non-empty "next" extra highlights the right title button; a missing extra counts as
        // empty.
        if (!TextUtils.isEmpty(next)){
        	myTitleView.highRight(true);
        }

        getViews();
    }

    private void showBindDevice() {
        
        changeDisplayButton();
    }

    /**
     * Rereads the bound MAC and picks the add-device icon only when the preference is null, sizing
     * the drawable to its minimum width and height; an empty string takes the bound branch here,
     * unlike the TextUtils.isEmpty checks elsewhere.
     */
    private void changeDisplayButton() {
        Drawable drawable;
        bondAddress = spUtils.getSpString(SharePrefenceUtils.DEVICE_MAC);
        if (bondAddress == null) {
            drawable = getResources().getDrawable(R.drawable.icon_add_device);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        } else {
            drawable = getResources().getDrawable(R.drawable.care_add_b018);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }

    }

    private void showUnBindDevice() {
        changeDisplayButton();
    }

    /**
     * Asks the system to turn Bluetooth on; a RESULT_OK answer makes onActivityResult start a scan
     * and the scanning animation directly.
     */
    private void enableBluetooth() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }

    /**
     * Handles three cases: a device picked from the list is connected under a watchdog; Bluetooth
     * enabled by the user starts a scan; a cancelled list hides the scanning animation. Any other
     * combination does nothing.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == REQ_SCAN_LIST && resultCode == RESULT_OK) {
            BluetoothDevice device = data.getParcelableExtra("device");
            startConnect(device);
            // If no services-discovered broadcast arrives within 20 s, runnable_connectWatchDog
            // disconnects and shows the not-found dialog; the receiver removes this callback on
            // success.
            mHandler.postDelayed(runnable_connectWatchDog, 20000);
            bondAddress = spUtils.getSpString(SharePrefenceUtils.DEVICE_MAC);
        } else if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            startScan(true);
            displayScanningInfo(true);
        } else if (requestCode == REQ_SCAN_LIST && resultCode == RESULT_CANCELED) {
            // 停止 扫描转圈动画
            displayScanningInfo(false);
        }
    }

    @Override
    public void onClick(View view) {
        // Reread first so that every branch, including the unbind path through
        // changBindOrShowDevice, sees the MAC currently stored rather than a stale copy.
        bondAddress = spUtils.getSpString(SharePrefenceUtils.DEVICE_MAC);
        switch (view.getId()) {
        // Bluetooth must be on before the device list opens; when it is off, the enable prompt's
        // result starts a scan instead of opening the list.
        case R.id.button_add_device:
            if (!mBluetoothAdapter.isEnabled()) {
                enableBluetooth();
                return;
            }

            Intent intent = new Intent(this, DeviceManagerActivity.class);
            startActivityForResult(intent, REQ_SCAN_LIST);
            break;

        case R.id.button_enable_confim:
            mBluetoothAdapter.enable();
            dialog.dismiss();
            break;

        case R.id.button_enable_cancel:
            Toast.makeText(this, getResources().getString(R.string.Bluetooth_is_not_open), Toast.LENGTH_SHORT).show();
            dialog.dismiss();
            break;

        // Toggles the scan: a running scan is stopped along with its watchdog, and an idle one is
        // restarted with a fresh watchdog.
        case R.id.button_scandevice_cancel:
            // stop scan
            if (isScanning) {
                startScan(false);
            } else {
                startScan(true);
            }
            break;
        // Location permission is checked first because Android requires it for LE scan results;
        // once granted, onRequestPermissionsResult re-enters this case, which then checks
        // Bluetooth and scans.
        case R.id.chosenDevice_btn_connect:
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_COARSE_LOCATION }, 1);
                return;
            } else {
                if (!mBluetoothAdapter.isEnabled()) {
                    enableBluetooth();
                    return;
                }
                startScan(true);
                displayScanningInfo(true);

            }
            break;
        case R.id.chosenDevice_btn_disconnect:
            changBindOrShowDevice(DEVICE_B018);
            break;
        // Without MainFragmentActivity in the stack it opens SetUserInfoActivity and leaves this
        // screen open; otherwise it closes DeviceBrandChooseActivity when a MAC is stored and then
        // calls killTopActivity.
        case R.id.chosenDevice_btn_next:
            if (!AppManager.getInstance().isSpecificActivityInStack(MainFragmentActivity.class)) {
                Intent setUserInfo = new Intent(getApplicationContext(), SetUserInfoActivity.class);
                startActivity(setUserInfo);
                break;
            }
            if(!TextUtils.isEmpty(spUtils.getSpString(SharePrefenceUtils.DEVICE_MAC))){
        		AppManager.getInstance().killActivity(DeviceBrandChooseActivity.class);	
        	}
        	AppManager.getInstance().killTopActivity();
            break;
        }

    }

    /**
     * Only the first permission and result pair is checked and the request code is ignored; on a
     * grant it replays the connect click, while a denial leaves the screen unchanged.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (permissions.length > 0 && grantResults.length > 0
                && permissions[0].equals(Manifest.permission.ACCESS_COARSE_LOCATION) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onClick(btn_connect);
        }
    }

    /**
     * Shows a cancelable notice that the firmware is the latest; its OK button only closes the
     * dialog.
     */
    protected void showNotNeedUptate() {
        new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.Firmware_version_is_thelastest))
                .setTitle(getResources().getString(R.string.Firmware_Update))
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();

    }

    /**
     * Returns the whole days since the last saved date for the bound MAC, clamped to 0..29; with
     * no saved dates it returns 29, and if parsing throws it returns 0. Example: a saved day
     * parsed as midnight and a current time 60 hours later give 60 h / 24 h = 2.
     */
    private int getSendDate() {
        ArrayList<String> saveDate = dbDao.getSaveDate(bondAddress);
        int sendDay;
        if (saveDate.size() == 0) {
            sendDay = 29;
        } else {
            SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd");
            // Takes the last element of the list as the most recent day, so the result depends on
            // the order getSaveDate returns.
            String startDay = saveDate.get(saveDate.size() - 1);
            sendDay = 0;
            try {
                long time = format.parse(startDay).getTime();
                long now = System.currentTimeMillis();
                // Integer division by one day truncates, so 47 hours counts as 1 day.
                long subTime = (now - time) / DateUtil.oneDay;
                // A date more than 29 days back still yields 29, and a date after now yields 0
                // instead of a negative count.
                if (subTime > 29) {
                    subTime = 29;
                } else if (subTime < 0) {
                    subTime = 0;
                }
                sendDay = (int) subTime;
            } catch (Exception e) {
            }
        }
        return sendDay;
    }

    /**
     * With a bound MAC it asks whether to unbind; otherwise it makes sure Bluetooth is on and, if
     * it is, only records the given type in deviceType.
     */
    private void changBindOrShowDevice(int DEVICE_WATCH) {
        if (!TextUtils.isEmpty(bondAddress)) {
            showChangeBondDialog();
        } else {
            if (!mBluetoothAdapter.isEnabled()) {
                enableBluetooth();
                return;
            }
            this.deviceType = DEVICE_WATCH;
        }
    }

    /**
     * On confirm it deletes both DAOs' data for the old MAC, clears the stored MAC, last day and
     * name, disconnects and drops both shared device objects, clears the DBHelper tables, resets
     * the screen to the unbound layout and calls killTopActivity. Cancel changes nothing.
     */
    private void showChangeBondDialog() {
        new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.Whether_to_replace_the_binding_of_bracelets))
                .setTitle(getResources().getString(R.string.Switch_binding_bracelet))
                .setIconAttribute(android.R.attr.alertDialogIcon).setCancelable(true)
                .setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        showUnBindDevice();
                        dbDao.deleteData(bondAddress);
                        detailDao.deleteData(bondAddress);
                        // Only the preferences are cleared here; the bondAddress field keeps the
                        // old MAC, which the two deletes above rely on, until it is next reread.
                        spUtils.setSpString(SharePrefenceUtils.DEVICE_MAC, null);
                        spUtils.setSpString(SharePrefenceUtils.LAST_DAY, null);
                        spUtils.setSpString(SharePrefenceUtils.DEVICE_NAME, null);
                        // Disconnected before being nulled, so the next startConnect builds a new
                        // BraceletDevice instead of reusing this one.
                        if (HomeActivity.mDevice != null) {
                            HomeActivity.mDevice.disconnectedDevice();
                            HomeActivity.mDevice = null;
                        }

                        displayDeviceInfo(false);
                        displayConnectInfo(true);
                        iv_scanning.setVisibility(View.GONE);
                        iv_bracelet.setVisibility(View.VISIBLE);

                        showUnBindDevice();
                        // Unlike the two DAO deletes above, these calls take no MAC argument.
                        DBHelper helper = DBHelper.getDbHelper(getApplicationContext());
                        helper.deleteGpsTracks();
                        helper.deleteGpsTrackDetails();
                        helper.deleteHrAndBp();
                        helper.deletePPGDatas();

                        // J087
                        if (Frangmentj087.mDevice != null) {
                            // exitAll is called before the fragment's shared device is nulled, in
                            // the same way as HomeActivity.mDevice above.
                            Frangmentj087.mDevice.exitAll();
                            Frangmentj087.mDevice = null;
                        }

                        AppManager.getInstance().killTopActivity();
                    }
                }).setNegativeButton(R.string.string_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).create().show();
    }

    /**
     * start /stop Scan the slave ,and call the scanCallback
     * 
     * @param enable
     *            true start,false stop
     */
    private void startScan(final boolean enable) {
        // Each start posts its own 20 s watchdog and clears the adapter; each stop removes the
        // watchdog so it cannot fire after a manual stop or a found device.
        if (enable) {
            // scanning first 20s
            mHandler.postDelayed(runnable_scanningWatchDog, 20000);

            deviceAdapter.clear();
            mBluetoothAdapter.startLeScan(mLeScanCallback);
            isScanning = true;
        } else {
            mHandler.removeCallbacks(runnable_scanningWatchDog);
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            isScanning = false;
        }
    }

    /**
     * Runs 20 s after a scan start that got no result: it stops the scan, clears the flag and
     * shows the not-scanned dialog wired to refresh, skip and close. Any exception from show is
     * caught and dropped.
     */
    Runnable runnable_scanningWatchDog = new Runnable() {
        @Override
        public void run() {

            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            isScanning = false;
            dialog_not_scanned = new DeviceNotScannedDialog(ChoseDeviceActivity.this, runnable_refresh, runnable_skip, runnable_close);
            try {
                dialog_not_scanned.show();
            } catch (Exception e) {
            }

        }
    };

    // 设备连接失败提示框
    Dialog dialog_not_found;
    /**
     * Set when the connect watchdog has fired; a services-discovered broadcast that arrives later
     * then disconnects instead of showing the device. runnable_close clears it.
     */
    boolean isUnconnectedShowed = false;
    /**
     * Disconnects the shared device if one exists (without nulling it), hides the connecting
     * progress and shows the not-found dialog, whose close action is runnable_close.
     */
    Runnable runnable_connectWatchDog = new Runnable() {
        @Override
        public void run() {
            if (HomeActivity.mDevice != null) {
                HomeActivity.mDevice.disconnectedDevice();
            }
            isUnconnectedShowed = true;
            progressDialog.dismiss();
            dialog_not_found = new DeviceNotFoundDialog(ChoseDeviceActivity.this, runnable_close);
            try {
                dialog_not_found.show();
            } catch (Exception e) {
            }
        }
    };

    /**
     * Device scan callback; the result is handled on the UI thread.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        // Any result ends the scan, whichever device it is: the scan stops, the watchdog is
        // removed and DeviceManagerActivity opens with brandName. The device, rssi and scan record
        // are not used here.
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The check runs on the UI thread, so results already queued when the first
                    // one is handled find the flag cleared and do nothing.
                    if (isScanning) {
                        isScanning = false;
                        startScan(false);
                        mHandler.removeCallbacks(runnable_scanningWatchDog);
                        Intent intent = new Intent(getApplicationContext(), DeviceManagerActivity.class);
                        intent.putExtra("brandName", brandName);
						startActivityForResult(intent, REQ_SCAN_LIST);
                    }
                }
            });
        }
    };


    
    /**
     * Shows a new non-cancelable connecting dialog, then either creates the shared BraceletDevice
     * for this address or asks the existing one to connect to it. The receiver or the connect
     * watchdog later dismisses the dialog.
     */
    protected void startConnect(BluetoothDevice device) {
        startConntDialog();

        // 连接设备
        if (HomeActivity.mDevice == null) {
            HomeActivity.mDevice = new BraceletDevice(getApplicationContext(), device.getAddress());
        } else {
            HomeActivity.mDevice.connected(device.getAddress());
        }

    }

    @Override
    public void finish() {
        super.finish();
        Tools.isChoice = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without Bluetooth, onCreate finished before the receiver was registered.
        if (mBluetoothAdapter != null) {
            unregisterReceiver(receiver);
            // A running scan is stopped, so a late result finds isScanning cleared.
            startScan(false);
        }
        Tools.isChoice = false;

        // Removes the watchdogs and any pending time send so none of them run after destruction;
        // after the handler is nulled, nothing may post to it again.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    /**
     * On "onDescriptorWrite" it refreshes the bind icon through showBindDevice; the other actions
     * it tests lead to no change on screen.
     */
    class MyRecevier extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE")) {

                intent.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");

            } else if (action.equals("com.youhong.teethcare.ble.service.ACTION_GATT_SERVICES_DISCOVERED")) {

            } else if (action.equals("onDescriptorWrite")) {
                showBindDevice();
            } else if (action.equals("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED")) {

            }

        }
    }

    Dialog dialog_not_scanned;
    /**
     * Dismisses the not-scanned dialog and starts a new scan, which posts a fresh 20 s watchdog.
     */
    Runnable runnable_refresh = new Runnable() {
        @Override
        public void run() {
            dialog_not_scanned.dismiss();
            dialog_not_found = null;
            startScan(true);
        }
    };
    /**
     * Without MainFragmentActivity in the stack it moves on to SetUserInfoActivity; otherwise it
     * only hides the scanning animation.
     */
    Runnable runnable_skip = new Runnable() {
        @Override
        public void run() {
            dialog_not_scanned.dismiss();
            dialog_not_scanned = null;
            if (!AppManager.getInstance().isSpecificActivityInStack(MainFragmentActivity.class)) {
                Intent setUserInfo = new Intent(getApplicationContext(), SetUserInfoActivity.class);
                startActivity(setUserInfo);
            } else {
                displayScanningInfo(false);
            }
        }
    };

    /**
     * Resets the screen to the connect state and clears the watchdog flag, then dismisses
     * whichever dialog is still set; the null checks let both dialogs share this runnable. Call
     * order matters: scanning(false) hides iv_scanning, and connect(true) then shows it again.
     */
    Runnable runnable_close = new Runnable() {
        @Override
        public void run() {
            displayScanningInfo(false);
            displayConnectInfo(true);
            isUnconnectedShowed = false;
            if (dialog_not_found != null) {
                dialog_not_found.dismiss();
                dialog_not_found = null;
            }
            if (dialog_not_scanned != null) {
                dialog_not_scanned.dismiss();
                dialog_not_scanned = null;
            }
        }
    };

    /**
     * On services discovered it cancels the connect watchdog and hides the progress. If the
     * watchdog already fired, the late link is dropped; otherwise it switches to the device panel,
     * raises Common.isFirstTimeConnect and sends the current time 500 ms later.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.youhong.teethcare.ble.service.ACTION_GATT_SERVICES_DISCOVERED".equals(intent.getAction())) {
                // 断开连接线程被去掉
                mHandler.removeCallbacks(runnable_connectWatchDog);

                progressDialog.dismiss();
                if (isUnconnectedShowed) {
                    // Relies on HomeActivity.mDevice still being set: the connect watchdog
                    // disconnects it but does not null it.
                    HomeActivity.mDevice.disconnectedDevice();
                } else {
                    displayScanningInfo(false);
                    displayConnectInfo(false);
                    displayDeviceInfo(true);
                    iv_bracelet.setVisibility(View.GONE);
                    Common.isFirstTimeConnect = true;
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // 发送时间
                            HomeActivity.mDevice.sendData(SendData.sendTime());
                        }
                    }, 500);
                }

            } else if ("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED".equals(intent.getAction())) {
                // 断开
            }
        }
    };

    TextView tv1;
    TextView tv_prompt1;
    TextView tv_prompt2;
    ImageView iv_scanning;
    private ArrayList<byte[]> datas = new ArrayList<byte[]>();
    Button btn_connect;
    Button btn_disconnect;
    Button btn_next;

    /**
     * Replaces the field with a new dialog each time, so a later dismiss from the receiver or the
     * watchdog closes the one shown by the latest connect.
     */
    private void startConntDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.connectting));
        progressDialog.show();
    }

    /**
     * When isShow is false it opens MainFragmentActivity; in every case it closes
     * DeviceBrandChooseActivity if a MAC is stored and then calls killTopActivity.
     */
    @Override
    public void rightOnclick() {
        if(!isShow){
        	Intent intent = new Intent(this, MainFragmentActivity.class);
            startActivity(intent);
        }
        if(!TextUtils.isEmpty(spUtils.getSpString(SharePrefenceUtils.DEVICE_MAC))){
			AppManager.getInstance().killActivity(DeviceBrandChooseActivity.class);
		}
		AppManager.getInstance().killTopActivity();
    }

    RelativeLayout rl_deviceInfo;
    ImageView iv_device;
    ImageView iv_rssiIcon;
    TextView tv_deviceMac;
    TextView tv_deviceName;
    TextView tv_rssi;

    /**
     * Binds the device panel and its buttons; with a bound MAC, the screen opens on the device
     * panel, and the connect controls and bracelet picture are hidden.
     */
    private void getViews() {
        rl_deviceInfo = findViewById(R.id.chosenDevice_rl_deviceInfo);
        iv_device = findViewById(R.id.chosenDevice_iv_device);
        iv_rssiIcon = findViewById(R.id.chosenDevice_iv_rssiIcon);
        tv_deviceMac = findViewById(R.id.chosenDevice_tv_deviceMac);
        tv_deviceName = findViewById(R.id.chosenDevice_tv_deviceName);

        tv_rssi = findViewById(R.id.chosenDevice_tv_rssi);
        btn_disconnect = findViewById(R.id.chosenDevice_btn_disconnect);
        btn_disconnect.setOnClickListener(this);
        btn_next = findViewById(R.id.chosenDevice_btn_next);
        btn_next.setOnClickListener(this);

        // BondList
        if (!TextUtils.isEmpty(bondAddress)) {
            displayDeviceInfo(true);
            displayConnectInfo(false);
            iv_bracelet.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the panel only when a MAC is bound, choosing the picture from Common.userInfo's device
     * type in lower case; two types put a fixed label in the name field and the stored device name
     * in the MAC field. Unlisted types keep the current picture, and hiding affects only the panel
     * and the next button.
     */
    private void displayDeviceInfo(boolean display) {
        if (display) {
            if (!TextUtils.isEmpty(bondAddress)) {
                tv_deviceMac.setText(bondAddress);
                tv_deviceName.setText(spUtils.getSpString(SharePrefenceUtils.DEVICE_NAME));
                rl_deviceInfo.setVisibility(View.VISIBLE);
                btn_next.setVisibility(View.VISIBLE);
                iv_scanning.setVisibility(View.INVISIBLE);
                btn_connect.setVisibility(View.INVISIBLE);
                // The text depends only on whether the shared device object exists, not on whether
                // a link is live.
                if (HomeActivity.mDevice != null) {
                    tv_rssi.setText(R.string.chosenDevice_str2);
                } else {
                    tv_rssi.setText(R.string.chosenDevice_str3);
                }
                switch (Common.userInfo.getDeviceType().toLowerCase()) {
                case "b005":
                    iv_device.setImageDrawable(getResources().getDrawable(R.drawable.device_b005));
                    break;
                case "1751":
                    iv_device.setImageDrawable(getResources().getDrawable(R.drawable.device_1751));
                    break;
                case "1770":
                    iv_device.setImageDrawable(getResources().getDrawable(R.drawable.device_1770));
                    break;
                case "1668-06":
                    iv_device.setImageDrawable(getResources().getDrawable(R.drawable.device_1668_06));
                    break;
                case "1668-05":
                    iv_device.setImageDrawable(getResources().getDrawable(R.drawable.device_1668_05));
                    break;
                // Plain "1668" reuses the 1668-05 picture.
                case "1668":
                    iv_device.setImageDrawable(getResources().getDrawable(R.drawable.device_1668_05));
                    break;
                case "1632":
                    iv_device.setImageDrawable(getResources().getDrawable(R.drawable.device_1632));
                    break;
                case "1755":
                    iv_device.setImageDrawable(getResources().getDrawable(R.drawable.device_1755));
                    break;
                case "1790":
                    iv_device.setImageDrawable(getResources().getDrawable(R.drawable.device_1790));
                    break;
                case "nuband":
                    iv_device.setImageDrawable(getResources().getDrawable(R.drawable.device_nuband));
                    break;
                case "1822":
                    iv_device.setImageDrawable(getResources().getDrawable(R.drawable.device_1822));
                    tv_deviceName.setText("Nuband Active 3");
                    tv_deviceMac.setText(spUtils.getSpString(SharePrefenceUtils.DEVICE_NAME));
                    break;
                case "j045_71":
                    iv_device.setImageDrawable(getResources().getDrawable(R.drawable.device_j045_71));
                    tv_deviceName.setText("Nuband Jr Champs");
                    tv_deviceMac.setText(spUtils.getSpString(SharePrefenceUtils.DEVICE_NAME));
                    break;
                }

            }
        } else {
            rl_deviceInfo.setVisibility(View.GONE);
            btn_next.setVisibility(View.GONE);
        }
    }

    /**
     * Showing swaps the bracelet picture and connect button for the prompts and a newly set
     * animation, which is started on every call; the drawable resource must be an
     * AnimationDrawable for the cast to succeed.
     */
    private void displayScanningInfo(boolean display) {
        if (display) {
            tv_prompt1.setVisibility(View.VISIBLE);
            tv_prompt2.setVisibility(View.VISIBLE);
            tv1.setVisibility(View.VISIBLE);
            iv_scanning.setVisibility(View.VISIBLE);
            iv_bracelet.setVisibility(View.GONE);
            iv_scanning.setImageDrawable(getResources().getDrawable(R.drawable.animation_sacnning_device));
            AnimationDrawable anim_drawable = (AnimationDrawable) iv_scanning.getDrawable();
            anim_drawable.start();

            btn_connect.setVisibility(View.GONE);
        } else {
            tv_prompt1.setVisibility(View.GONE);
            tv_prompt2.setVisibility(View.GONE);
            tv1.setVisibility(View.GONE);
            iv_bracelet.setVisibility(View.VISIBLE);
            iv_scanning.setVisibility(View.GONE);
            btn_connect.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Toggles only the scanning image and the connect button; callers pair it with
     * displayScanningInfo or displayDeviceInfo, so whichever runs last decides whether iv_scanning
     * is visible.
     */
    private void displayConnectInfo(boolean display) {
        if (display) {
            iv_scanning.setVisibility(View.VISIBLE);
            btn_connect.setVisibility(View.VISIBLE);
        } else {
            iv_scanning.setVisibility(View.GONE);
            btn_connect.setVisibility(View.GONE);
        }

    }

}
