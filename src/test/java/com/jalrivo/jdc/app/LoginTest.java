/*
 * Drives the launch, server-address and login screens against the test server in field server,
 * using the start, login, typeLogin, storeServerAddress and waitForToast helpers. Navigation is
 * checked through the shadow activity's next started intent and result intent. Answers from the
 * server arrive asynchronously, so their toasts are polled rather than read at once. The address
 * screen only returns its values; the port reaches preferences when the login button is pressed.
 */
package com.jalrivo.jdc.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.jalrivo.jdc.app.activity.IPSetting;
import com.jalrivo.jdc.app.activity.LoginActivity;
import com.jalrivo.jdc.app.activity.MainFragmentActivity;
import com.jalrivo.jdc.app.utils.SPUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Launch, server address, log in. */
public class LoginTest extends AppTestBase {

    @Test
    public void launcherShowsSplashThenLogin() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.jalrivo.jdc.app");
        // The launcher intent taken from the package manager must resolve to AppStart, which ties
        // the test to the manifest's launcher entry.
        Activity start = start(AppStart.class, launch);
        assertEquals(AppStart.class.getName(), launch.getComponent().getClassName());
        assertTrue(start.findViewById(R.id.app_start_view).isShown());
        // Right after start the splash is visible and nothing has been launched yet.
        assertNull(shadowOf(start).getNextStartedActivity());

        // Advancing the main looper three seconds runs the delayed move to login, so the splash
        // delay must not exceed three seconds. AppStart then finishes, so Back cannot return to
        // it.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void addressIsSavedReturnedAndShownAgain() {
        LoginActivity login = start(LoginActivity.class, null);
        // The settings button launches IPSetting. The same intent is reused to start it so that
        // its result can later be delivered back to login.
        login.findViewById(R.id.login_set).performClick();
        Intent toSetting = shadowOf(login).getNextStartedActivity();
        IPSetting setting = start(IPSetting.class, toSetting);
        ((EditText) setting.findViewById(R.id.login_ip_input)).setText("127.0.0.1");
        ((EditText) setting.findViewById(R.id.login_port_input)).setText(" " + server.anyChatPort() + " ");
        setting.findViewById(R.id.login_btn_save).performClick();
        assertTrue(setting.isFinishing());
        Intent result = shadowOf(setting).getResultIntent();
        assertTrue(result.getBooleanExtra("jdc_ip_save_falg", false));
        assertEquals("127.0.0.1", result.getStringExtra("jdc_system_ip"));

        // The address is stored when the next login starts, and the setting screen shows it again.
        shadowOf(login).receiveResult(toSetting, shadowOf(setting).getResultCode(), result);
        ((EditText) login.findViewById(R.id.login_user_name)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.login_user_password)).setText("123456");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(server.anyChatPort(), SPUtils.getInt(login, "jdc_system_port", 0));
        // Starting IPSetting with no intent shows that it fills its fields from saved preferences.
        IPSetting again = start(IPSetting.class, null);
        assertEquals("127.0.0.1", ((EditText) again.findViewById(R.id.login_ip_input)).getText().toString());
        assertEquals(String.valueOf(server.anyChatPort()),
                ((EditText) again.findViewById(R.id.login_port_input)).getText().toString());
    }

    @Test
    public void addressSettingCancelEmptyAndBack() {
        IPSetting setting = start(IPSetting.class, null);
        ((EditText) setting.findViewById(R.id.login_ip_input)).setText("");
        // An empty IP is rejected with a toast, and the screen stays open.
        setting.findViewById(R.id.login_btn_save).performClick();
        assertEquals("IP或端口号输入不正确！", ShadowToast.getTextOfLatestToast());
        assertFalse(setting.isFinishing());

        // Cancel sets a result whose flag is false and that carries no IP. The Back key below
        // produces the same result.
        setting.findViewById(R.id.login_btn_cancel).performClick();
        assertFalse(shadowOf(setting).getResultIntent().getBooleanExtra("jdc_ip_save_falg", true));
        assertNull(shadowOf(setting).getResultIntent().getStringExtra("jdc_system_ip"));

        IPSetting back = start(IPSetting.class, null);
        back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(shadowOf(back).getResultIntent().getBooleanExtra("jdc_ip_save_falg", true));
    }

    @Test
    public void rightPasswordOpensMainAndStoresAccount() {
        // A successful login stores the account and the password as typed, plus the server's user
        // id 1001, in preferences.
        MainFragmentActivity main = login("zhangsan", "123456");
        assertEquals("zhangsan", SPUtils.getString(main, "jdc_user_account", ""));
        assertEquals("123456", SPUtils.getString(main, "jdc_user_password", ""));
        assertEquals(1001, SPUtils.getInt(main, "jdc_user_id", 0));
    }

    @Test
    public void loginErrorsAreShown() {
        // On first launch the fields hold the app id and the device id.
        LoginActivity first = start(LoginActivity.class, null);
        AppContext context = (AppContext) first.getApplication();
        assertEquals(context.getAppId(), ((EditText) first.findViewById(R.id.login_user_name)).getText().toString());
        assertEquals(context.getIMEI(), ((EditText) first.findViewById(R.id.login_user_password)).getText().toString());

        // Without a stored address the login is refused locally and no screen starts, before any
        // contact with the server.
        LoginActivity noAddress = typeLogin("zhangsan", "123456");
        assertEquals("请设置IP地址或端口号", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(noAddress).getNextStartedActivity());

        storeServerAddress();
        // An empty user name is caught locally, so its toast can be read at once; the next cases
        // need a server reply and are polled.
        typeLogin("", "123456");
        assertEquals("请输入正确的用户名或密码", ShadowToast.getTextOfLatestToast());

        typeLogin("zhangsan", "wrong");
        waitForToast("账户名或密码错误");

        // lisi is connected first, so logging in as lisi reports that the account is still signed
        // in on another device. Closing the peer afterwards keeps that connection out of the
        // following steps.
        Peer lisi = new Peer(server.anyChatPort(), "lisi", "123456");
        typeLogin("lisi", "123456");
        waitForToast("该账号在其他设备上尚未退出");
        lisi.close();

        // Closing the server comes last because no later step could reach it; the login then
        // reports the reconnect message.
        server.close();
        typeLogin("zhangsan", "123456");
        waitForToast("登录连接不成功,自动重连中..");
    }
}
