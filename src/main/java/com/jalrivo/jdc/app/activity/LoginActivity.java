/*
 * Drives the login screen: it collects an account, password and server address, connects to the
 * AnyChat server and reacts to its connect and login callbacks. onCreate records the screen size,
 * sets up the SDK once, fills the fields with the app id and IMEI, then replaces those with any
 * saved account. The server address comes either from the IPSetting screen through
 * onActivityResult or from saved preferences. A click on the login button checks the inputs, then
 * calls Connect and Login and shows a loading dialog. OnAnyChatLoginMessage closes that dialog
 * and, on code 0, saves the session, opens the main screen and finishes.
 */
package com.jalrivo.jdc.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.jalrivo.jdc.app.AppConfig;
import com.jalrivo.jdc.app.R;
import com.jalrivo.jdc.app.common.Logger;
import com.jalrivo.jdc.app.common.StringUtils;
import com.jalrivo.jdc.app.common.UIHelper;
import com.jalrivo.jdc.app.config.BaseMethod;
import com.jalrivo.jdc.app.config.ScreenInfo;
import com.jalrivo.jdc.app.utils.SPUtils;
import com.jalrivo.jdc.app.utils.T;

import java.util.Random;

/**
 *
 * @PackgeName com.jalrivo.jdc.app.activity.LoginActivity
 * @Description 登录界面逻辑处理类
 */
public class LoginActivity extends AnychatBaseActivity {

    /**
     * One logger shared by all instances, used for the debug and info messages below.
     */
    private static final Logger logger = Logger.getLogger("LoginActivity");

    private EditText userNameView;
    private EditText passwordView;
    private TextView loginBtn;
    private TextView ipSetting;
    private String username;
    private String password;
    private String ip;
    private int port;
    private Dialog loginDialog;

    /**
     * Passed as the option value to SetSDKOptionInt in initSDK.
     */
    protected final int LOCALVIDEOAUTOROTATION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ScreenInfo.WIDTH and HEIGHT are filled in here, before the layout and the SDK are set
        // up.
        setDisPlayMetrics();
        super.setContentView(R.layout.activity_login_layout);
        // The connect and login calls in the click handler use anyChatSDK, so it must be set here
        // first.
        initSDK();
        loginDialog = UIHelper.createLoadingDialog(this, "正在登录中...");
        // initView must run before readPreferences, because readPreferences uses the text already
        // in the fields as its fallback values.
        initView();
        // 读取用户上次登陆的用户名和密码
        readPreferences();
    }

    @Override
    protected void initSDK() {
        // anyChatSDK is inherited from AnychatBaseActivity; when it is already set, the whole
        // setup is skipped, including rebinding the event receiver.
        if (anyChatSDK == null) {
            anyChatSDK = AnyChatCoreSDK.getInstance(this);
            // Routes the connect and login callbacks (OnAnyChatConnectMessage,
            // OnAnyChatLoginMessage) to this activity.
            anyChatSDK.SetBaseEvent(this);
            anyChatSDK.InitSDK(Build.VERSION.SDK_INT, 0);
            // 98: 本地视频自动旋转选项
            AnyChatCoreSDK.SetSDKOptionInt(98, LOCALVIDEOAUTOROTATION);
        }
    }

    /**
     * @Title setDisPlayMetrics
     * @Description 设置屏幕分辨率
     */
    private void setDisPlayMetrics() {
        DisplayMetrics dMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
        ScreenInfo.WIDTH = dMetrics.widthPixels;
        ScreenInfo.HEIGHT = dMetrics.heightPixels;
    }

    /**
     * @Title initView
     * @Description 界面控件初始化
     */
    private void initView() {
        userNameView = (EditText) findViewById(R.id.login_user_name);
        passwordView = (EditText) findViewById(R.id.login_user_password);
        loginBtn = (TextView) findViewById(R.id.login_btn);
        ipSetting = (TextView) findViewById(R.id.login_set);
        loginBtn.setOnClickListener(onClickListener);
        ipSetting.setOnClickListener(onClickListener);
        // The app id and IMEI placed here stay in the fields only when no account was saved by an
        // earlier successful login.
        userNameView.setText(getAppContext().getAppId());
        passwordView.setText(getAppContext().getIMEI());
    }

    /**
     * @Title readPreferences
     * @Description 读取上次用户登录用户名和密码
     */
    private void readPreferences() {

        // With no saved values, username becomes the app id and password becomes the IMEI that
        // initView put in the fields.
        username = getPreferences().getString("jdc_user_account", userNameView.getText().toString());
        password = getPreferences().getString("jdc_user_password", passwordView.getText().toString());
        userNameView.setText(username);
        passwordView.setText(password);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        logger.i("－－－－－－－－－－onNewIntent");
        super.onNewIntent(intent);
        // When the activity is brought back with CLEAR_TOP, it registers itself again as the SDK
        // event receiver so login callbacks reach this instance.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            anyChatSDK.SetBaseEvent(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The address is taken only when IPSetting reports that it saved and the request came from
        // the settings button.
        if (data.getBooleanExtra("jdc_ip_save_falg", false)) {
            if (requestCode == AppConfig.LOGIN_TO_IPSETTING) {
                ip = data.getStringExtra("jdc_system_ip");
                String oldPort = data.getStringExtra("jdc_system_port");
                try {
                    // A port text such as "abc" throws here and falls back to 8906.
                    port = Integer.valueOf(oldPort);
                } catch (Exception e) {
                    port = 8906;
                    logger.d("端口号填写错误，使用默认端口8906！");
                }
            }
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.login_set:
                    Intent intentToIPSet = new Intent(LoginActivity.this, IPSetting.class);
                    startActivityForResult(intentToIPSet, AppConfig.LOGIN_TO_IPSETTING);
                    break;
                case R.id.login_btn:
                    username = userNameView.getText().toString().trim();
                    password = passwordView.getText().toString().trim();
                    // A null ip with port 0 means nothing was chosen in this session, so the saved
                    // values are used; otherwise the values from IPSetting are saved. If either
                    // key is missing, ip stays null and the check below shows a toast.
                    if (ip == null && port == 0) {
                        if (SPUtils.contains(LoginActivity.this, "jdc_system_ip")
                                && SPUtils.contains(LoginActivity.this, "jdc_system_port")) {
                            ip = SPUtils.getString(LoginActivity.this, "jdc_system_ip", "");
                            port = SPUtils.getInt(LoginActivity.this, "jdc_system_port", 0);
                        }
                    } else {
                        SPUtils.put(LoginActivity.this, "jdc_system_ip", ip);
                        SPUtils.put(LoginActivity.this, "jdc_system_port", port);
                    }

                    // The address is checked first and the credentials second, so only one toast
                    // appears per click.
                    if (StringUtils.isEmpty(ip) || StringUtils.isEmpty(Integer.valueOf(port))) {
                        T.showShort(LoginActivity.this, "请设置IP地址或端口号");
                    } else if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) {
                        T.showShort(LoginActivity.this, "请输入正确的用户名或密码");

                    } else {
                        // Connect and Login are called one after the other; their results arrive
                        // through the callbacks, which close the dialog.
                        anyChatSDK.Connect(ip, port);
                        // The server receives the typed username and the IMEI joined by "#", for
                        // example "alice#<IMEI>".
                        anyChatSDK.Login(username + "#" + getAppContext().getIMEI(), password);
                        loginDialog.show();
                    }

                    break;
                default:
                    break;
            }
        }

    };

    /*
     * (非 Javadoc)
     * 
     * @see android.app.Activity#dispatchKeyEvent(android.view.KeyEvent)
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key only closes the loading dialog here; the event is still passed on to the
        // default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            logger.d("－－－－－－－－－－返回键点击事件");
            loginDialog.dismiss();
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * @Title getRadom
     * @Description 将字符串"abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"中的字符随机抽取
     * @return String 返回类型
     */
    private String getRadom() {
        // The loop builds 12 characters; nextInt(62) returns 0 to 61, which matches the
        // 62-character length of str.
        int length = 12;
        String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        // 循环length次，每次从abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789中随机得到
        // 一个字符，并把这个字符加到sb中
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(62);// [0,62)
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }

    /*
     * (非 Javadoc)
     * 
     * @see
     * com.jalrivo.jdc.app.activity.AnychatBaseActivity#OnAnyChatLoginMessage(int, int)
     */
    @Override
    public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {
        // The dialog is closed for every result code, including failures.
        loginDialog.dismiss();
        switch (dwErrorCode) {
            case 0:
                // On success the account, password, user id and login flags are saved, so
                // readPreferences can prefill the fields next time.
                SPUtils.put(this, "jdc_is_user_position", true);
                SPUtils.put(this, "jdc_user_account", username);
                SPUtils.put(this, "jdc_user_password", password);
                Log.d("登录成功，dwUserId:    ", dwUserId + "");
                SPUtils.put(this, "jdc_user_id", dwUserId);
                SPUtils.putBoolean(this, "jdc_is_user_login", true);
                // The old token is removed and a new random 12-character one is stored, so each
                // successful login replaces it.
                if (SPUtils.contains(this.getApplicationContext(), "jdc_system_login_frag")) {
                    SPUtils.remove(this.getApplicationContext(), "jdc_system_login_frag");
                }
                SPUtils.putString(this.getApplicationContext(), "jdc_system_login_frag", getRadom());
                SPUtils.putBoolean(this, "jdc_is_user_login_same", true);
                BaseMethod.showToast(getResources().getText(R.string.msg_login_success).toString(), this);
                UIHelper.showMainFragment(this);
                // finish() takes this screen off the back stack once the main screen has been
                // started.
                finish();
                break;
            case 200:
                UIHelper.ToastMessage(LoginActivity.this, "账户名或密码错误");
                break;
            case 201:
                UIHelper.ToastMessage(LoginActivity.this, "该账号在其他设备上尚未退出");
                break;
            case 209:
                UIHelper.ToastMessage(LoginActivity.this, "该账户在计算机上登录");
                break;
            default:
                Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void OnAnyChatConnectMessage(boolean bSuccess) {
        // Only a failed connect closes the dialog and shows a toast; a successful connect is just
        // logged, and the login outcome arrives later in OnAnyChatLoginMessage.
        if (!bSuccess) {
            loginDialog.dismiss();
            logger.d("登录连接不成功,自动重连中...");
            UIHelper.ToastMessage(LoginActivity.this, "登录连接不成功,自动重连中..");
        } else {
            logger.d("登录成功！");
        }
    }
}
