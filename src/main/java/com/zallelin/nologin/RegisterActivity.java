/*
 * Collects an account (a phone number or an email, depending on the app's language mode), a
 * verification code and a password entered twice, validates them, and asks a shared network
 * handler thread to request the code or create the account. Requests are built as Messages
 * carrying network_handle. Its Run callback turns the HttpReturn into a result string and posts it
 * to handler on the thread that created the activity. handler dismisses the progress dialog and
 * passes the string to showResult, which either returns the account to the caller with RESULT_OK
 * or shows an error toast. After each code request, the code button is locked by a 60-second
 * countdown.
 */
package com.zallelin.nologin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.nologin.customview.EditTextWithDelete;
import com.zallelin.nologin.javabeans.HttpReturn;
import com.zallelin.nologin.service.MyApplication;
import com.zallelin.nologin.utils.ZallelinHandlerThread;
import com.zallelin.nologin.utils.SharePrefenceUtils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, EditTextWithDelete.onMyFocusChangeListener {
    private static final String TAG = "RegisterActivity";
    private Button bt_getSmsCode;
    private EditTextWithDelete et_registe_smsCode;
    private EditTextWithDelete et_registe_phone;
    private RelativeLayout relativeLayout_account;
    private RelativeLayout relativeLayout_pwd;
    private RelativeLayout relativeLayout_confimPwd;
    private RelativeLayout relativeLayout_smsCode;
    private ProgressDialog progressDialog;
    /**
     * Static, so once a non-Chinese locale sets it to "en_zc" in onCreate, the value stays for
     * every later instance in the process.
     */
    private static String KEY_smstype = "zc";

    private EditTextWithDelete et_registe_pwd;
    private EditTextWithDelete et_registe_confimpwd;
    private CountDownTimer downTimer;
    private SharePrefenceUtils spUtils;
    private String phone;
    Button bt_getCounrtyCode;
    boolean isLogin;
    /**
     * Created without a Looper argument, so it runs on the thread that constructs the activity.
     * network_handle posts here to get back to that thread before touching the dialog and toasts.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // obj is always a String: either "error" or a server message code in decimal, as built
            // in network_handle.
            String result = (String) msg.obj;
            progressDialog.dismiss();
            showResult(result);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // This reads the system locale. It is separate from MyApplication.mLanguageUtils, which
        // decides between phone and email elsewhere.
        if (!language.equals("zh"))
            KEY_smstype = "en_zc";
        isLogin = getIntent().getBooleanExtra("isLogin", false);
        spUtils = new SharePrefenceUtils(this, SharePrefenceUtils.SP_NAME);
        initView();
    }

    private void initView() {
        bt_getCounrtyCode = findViewById(R.id.bt_getCountryCode);
        bt_getCounrtyCode.setOnClickListener(this);
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so it stays up until handler dismisses it when a result arrives.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.Signing));
        TextView tv_phone = findViewById(R.id.register_tv_phone);
        et_registe_confimpwd = findViewById(R.id.editText_register_confimpwd);
        et_registe_smsCode = findViewById(R.id.editText_register_email);
        et_registe_phone = findViewById(R.id.editText_register_phone);
        et_registe_pwd = findViewById(R.id.editText_register_pwd);
        findViewById(R.id.button_toregister).setOnClickListener(this);
        findViewById(R.id.tv_returnlogin).setOnClickListener(this);
        bt_getSmsCode = findViewById(R.id.button_to_getSmsCode);
        bt_getSmsCode.setOnClickListener(this);
        relativeLayout_account = findViewById(R.id.rl_register_ed_account);
        relativeLayout_smsCode = findViewById(R.id.rl_register_ed_smscode);
        relativeLayout_pwd = findViewById(R.id.rl_register_ed_pwd);
        relativeLayout_confimPwd = findViewById(R.id.rl_register_ed_confim_pwd);
        // Language modes other than 1 use email as the account, so the label and hint switch to
        // email while the field keeps its phone id.
        if (MyApplication.mLanguageUtils.getLanguage() != 1) {
            tv_phone.setText(R.string.email);
            et_registe_phone.setHint(R.string.email);
        }
        et_registe_confimpwd.setFocusChangeListener(this);
        et_registe_smsCode.setFocusChangeListener(this);
        et_registe_phone.setFocusChangeListener(this);
        et_registe_pwd.setFocusChangeListener(this);
        et_registe_phone.requestFocus();
    }

    private void register() {
        String smsCode;
        String pwd;
        String confimPwd;
        phone = et_registe_phone.getText().toString().trim();
        // The leading "+" becomes "00", e.g. a button text of "+86" gives "0086". The result is
        // only used in language mode 1.
        String countryCode = bt_getCounrtyCode.getText().toString().replace("+", "00");

        smsCode = et_registe_smsCode.getText().toString().trim();
        pwd = et_registe_pwd.getText().toString().trim();
        confimPwd = et_registe_confimpwd.getText().toString().trim();
        // Checks run in order and stop at the first failure: an empty field, then the password
        // format, then a mismatch. The progress dialog is shown only when all of them pass.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(smsCode) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(confimPwd)) {
            Toast.makeText(this, getResources().getString(R.string.fill_all_info), Toast.LENGTH_SHORT).show();
        } else if (!pwdFormat(pwd)) {
            Toast.makeText(this, getResources().getString(R.string.psd_format_wrong), Toast.LENGTH_SHORT).show();
        } else if (!pwd.equals(confimPwd)) {
            Toast.makeText(this, getResources().getString(R.string.sure_psd_same), Toast.LENGTH_SHORT).show();
        } else {
            progressDialog.show();
            if (MyApplication.mLanguageUtils.getLanguage() == 1) {
                // Phone accounts are sent as country code, hyphen, then number, e.g.
                // "0086-13800000000". Email accounts are sent as typed, after trimming.
                registerBySmsCode(countryCode + "-" + phone, pwd, smsCode);
            } else {
                registerBySmsCode(phone, pwd, smsCode);
            }
        }
    }

    public void registerBySmsCode(String phone, String password, String smsCode) {
        // msg.what selects the request kind on the network handler, and obj carries the callback
        // that receives the reply.
        Message msg = MyApplication.handlerThread.getNetworkHandler().obtainMessage();
        msg.what = 2;
        msg.obj = network_handle;
        msg.setData(new Bundle());
        if (MyApplication.mLanguageUtils.getLanguage() == 1) {
            msg.getData().putString("phone", phone);
        } else {
            msg.getData().putString("userEmail", phone);

        }
        msg.getData().putString("userpwd", password);
        msg.getData().putString("smsCode", smsCode);
        // handleMessage is called directly instead of sendMessage, so the handler's code runs on
        // the calling thread at this point rather than from its queue.
        MyApplication.handlerThread.getNetworkHandler().handleMessage(msg);
    }

    protected void showResult(String result) {
        String msg = "";
        // The stored country code keeps its "+" form. The returned "account" extra is the bare
        // field text, without the country prefix.
        if (result.equals("1")) {
            String countryCode = bt_getCounrtyCode.getText().toString();
            spUtils.setSpString("countryCode", countryCode);
            msg = getResources().getString(R.string.sign_up_complete);
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.putExtra("account", phone);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // Result strings are either the server message code or "error" from network_handle.
            // "1015" maps to phone_exists in language mode 1 and to email_exists otherwise, so the
            // order of the two 1015 checks matters.
            if (result.equals("2")) {
                msg = getResources().getString(R.string.sign_up_fail);
            } else if (result.equals("1369")) {
                msg = getResources().getString(R.string.Authentication_code_expired);
            } else if (result.equals("1015") && MyApplication.mLanguageUtils.getLanguage() == 1) {
                msg = getResources().getString(R.string.phone_exists);
            } else if (result.equals("1015")) {
                msg = getResources().getString(R.string.email_exists);
            } else if (result.equals("error")) {
                msg = getResources().getString(R.string.connection_timeout);
            } else if (result.equals("1368")) {
                msg = getResources().getString(R.string.wrong_verification_code);
            }
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    ZallelinHandlerThread.MyRunnable network_handle = new ZallelinHandlerThread.MyRunnable() {

        @Override
        public void Run(Bundle data) {
            int code = data.getInt("request_code");
            HttpReturn mReturn = (HttpReturn) data.getSerializable("http_return");
            // A missing HttpReturn is reported as "error", which showResult shows as a connection
            // timeout.
            if (mReturn == null) {//加载失败
                Message msg = handler.obtainMessage();
                msg.obj = "error";
                handler.sendMessage(msg);
            } else {
                switch (code) {
                    // Cases 1 and 6 match the what values getSmsCode uses for phone and email.
                    // Only a failure (message code not 1) is posted, so a successful send changes
                    // nothing on screen.
                    case 1:
                        if (mReturn.getMsgCode() != 1) {
                            Message msg = handler.obtainMessage();
                            msg.obj = "" + mReturn.getMsgCode();
                            handler.sendMessage(msg);
                        }
                        break;
                    // Registration results are always posted, including success (code 1), which
                    // showResult treats as sign-up complete.
                    case 2: {
                        Message msg = handler.obtainMessage();
                        msg.obj = "" + mReturn.getMsgCode();
                        handler.sendMessage(msg);
                    }
                    break;
                    case 6:
                        if (mReturn.getMsgCode() != 1) {
                            Message msg = handler.obtainMessage();
                            msg.obj = "" + mReturn.getMsgCode();
                            handler.sendMessage(msg);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    private boolean emailFormat(String email) {
        Pattern p = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
        Matcher m = p.matcher(email);
        return m.matches();
    }

    private boolean isMobileNO(String mobiles) {
        // Matches 11-character strings that start with 13, with 15 followed by any digit but 4, or
        // with 18 followed by a character from [0,5-9], and then exactly eight digits. For
        // example, "13912345678" matches and "15412345678" does not.
        Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    private boolean pwdFormat(String pwd) {
        // Requires one letter or digit followed by 5 to 16 word characters (letters, digits,
        // underscore), so lengths run from 6 to 17. "abc123" passes, "abc12" is too short, and
        // "_abc123" fails on its first character.
        Pattern p = Pattern.compile("^[a-zA-Z0-9]\\w{5,16}$");
        Matcher m = p.matcher(pwd);
        return m.matches();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_getCountryCode:// 国码
                getCountryCode();
                break;
            case R.id.button_to_getSmsCode:// 获取验证码
                getSmsCode();
                break;
            case R.id.button_toregister:// 提交注册
                register();
                break;
            case R.id.tv_returnlogin:// 返回登录
                // isLogin comes from the launching intent. When it is false, a LoginActivity is
                // started before this one closes; when it is true, this activity only finishes.
                if (!isLogin) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                finish();
                break;
            default:
                break;
        }

    }

    private void getCountryCode() {
    }

    private void getSmsCode() {
        String phone = et_registe_phone.getText().toString();
        String counrtyCode = bt_getCounrtyCode.getText().toString().replace("+", "00");
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, getResources().getString(R.string.Fill_in_the_phone_number), Toast.LENGTH_SHORT).show();
        } else {
            // The countdown starts before the request is handed off and runs whatever the reply
            // is.
            startDownTimer();
            if (MyApplication.mLanguageUtils.getLanguage() == 1) {
                getSmsCode(counrtyCode + "-" + phone, KEY_smstype);
            } else {
                getSmsCode(phone, KEY_smstype);
            }
        }
    }

    public void getSmsCode(String phone, String reqType) {
        Message msg = MyApplication.handlerThread.getNetworkHandler().obtainMessage();
        msg.setData(new Bundle());
        msg.obj = network_handle;
        if (MyApplication.mLanguageUtils.getLanguage() == 1) {
            msg.getData().putString("phone", phone);
            // The request type sent depends only on the language mode: "cn_zc" for phone and
            // "en_zc" for email.
            msg.getData().putString("reqType", "cn_zc");
            msg.what = 1;
        } else {
            msg.getData().putString("userEmail", phone);
            msg.getData().putString("reqType", "en_zc");
            msg.what = 6;
        }
        MyApplication.handlerThread.getNetworkHandler().handleMessage(msg);
    }

    protected void startDownTimer() {
        // The null check keeps only one countdown running at a time. onFinish clears downTimer so
        // the next tap can start a new one.
        if (downTimer == null) {
            downTimer = new CountDownTimer(60 * 1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Shows the whole seconds left; e.g. 42500 ms remaining gives "42" followed by
                    // the R.string.second text.
                    bt_getSmsCode.setText((millisUntilFinished / 1000) + getResources().getString(R.string.second));
                }

                @Override
                public void onFinish() {
                    bt_getSmsCode.setText(getResources().getString(R.string.Get_verification_code));
                    bt_getSmsCode.setEnabled(true);
                    downTimer = null;
                }
            };
            // The button stays disabled for the full 60 seconds and is re-enabled only in
            // onFinish.
            bt_getSmsCode.setEnabled(false);
            downTimer.start();
        }
    }

    private void setFocusBackGround(RelativeLayout relativeLayout, boolean isHasFocus) {
        if (isHasFocus) {
            relativeLayout.setBackgroundResource(R.drawable.menu_selector);
        } else {
            relativeLayout.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onFocusChange(boolean hasFocuse, View v) {
        // Each field highlights its own wrapper layout. The field with id editText_register_email
        // is the verification-code field assigned in initView.
        switch (v.getId()) {
            case R.id.editText_register_confimpwd:// 确认密码栏
                setFocusBackGround(relativeLayout_confimPwd, hasFocuse);
                break;
            case R.id.editText_register_email:// 验证码
                setFocusBackGround(relativeLayout_smsCode, hasFocuse);
                break;
            case R.id.editText_register_phone:// 账号
                setFocusBackGround(relativeLayout_account, hasFocuse);
                break;
            case R.id.editText_register_pwd:// 密码栏
                setFocusBackGround(relativeLayout_pwd, hasFocuse);
                break;

            default:
                break;
        }
    }

}
