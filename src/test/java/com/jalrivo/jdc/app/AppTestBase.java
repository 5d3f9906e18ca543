/*
 * Base for Robolectric tests that run the whole app against a local AnyChatServer. Before each
 * test it starts a server and points the static URLs fields at that server's HTTP port. After each
 * test it tears down every activity opened through start, newest first, releases the AnyChat SDK
 * and closes the server. The helpers drive screens as a user would and poll with waitUntil,
 * because results only show up once the main looper has been idled.
 */
package com.jalrivo.jdc.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.jalrivo.jdc.app.activity.LoginActivity;
import com.jalrivo.jdc.app.activity.MainFragmentActivity;
import com.jalrivo.jdc.app.api.URLs;
import com.jalrivo.jdc.app.utils.SPUtils;
import com.jalrivo.jdc.stub.AnyChatServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs each test against a fresh stand-in server on free ports, with the app's settings pointed
 * at it; activities started through {@link #start} are destroyed afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected AnyChatServer server;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = AnyChatServer.start(0, 0);
        // URLs.HOST and URLs.URL are static and shared by every test, so they are reset here to
        // this test's own server and port before any screen reads them.
        URLs.HOST = "127.0.0.1";
        URLs.URL = "http://127.0.0.1:" + server.httpPort() + "/JDCServer";
    }

    @After
    public void stopServer() {
        // Tears down in reverse start order so that screens opened later go before the ones they
        // came from. An activity that throws on these steps is skipped, so the others are still
        // destroyed and the server is still closed.
        for (int i = started.size() - 1; i >= 0; i--) {
            try {
                started.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        // The SDK comes from a shared getInstance singleton, so it is released here, before the
        // server it talks to goes away.
        AnyChatCoreSDK.getInstance(null).Release();
        server.close();
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so the returned screen is
        // ready for clicks. The controller is kept for comeBack and for teardown.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** The user comes back to this screen from another one. */
    protected void comeBack(Activity activity) {
        for (ActivityController<?> controller : started) {
            if (controller.get() == activity) {
                // Runs the pause, stop, restart and resume sequence on every kept controller that
                // holds this activity. If the activity was not opened through start, nothing
                // happens.
                controller.pause().stop().restart().resume();
            }
        }
    }

    /** Runs the main looper until the condition holds: callbacks come from the network. */
    protected static void waitUntil(BooleanSupplier condition) {
        // The deadline is 10 s of wall-clock time. idle() runs only tasks that are due now, and
        // the 10 ms sleep gives other threads time to post more, so a condition that never holds
        // fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Files the server kept for itself (TransFile to user 0); the stand-in holds them privately. */
    protected Map<?, ?> serverFiles() throws Exception {
        // The private storedFiles field is read by reflection. The field name must match
        // AnyChatServer's, or NoSuchFieldException is thrown.
        Field files = AnyChatServer.class.getDeclaredField("storedFiles");
        files.setAccessible(true);
        return (Map<?, ?>) files.get(server);
    }

    protected static void waitForToast(String text) {
        // Only the latest toast is compared, so an earlier toast with this text no longer counts
        // once another toast has replaced it.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected void storeServerAddress() {
        // Stores the host and this server's AnyChat port under the app's settings keys; login
        // calls this before typing.
        SPUtils.put(RuntimeEnvironment.getApplication(), "jdc_system_ip", "127.0.0.1");
        SPUtils.put(RuntimeEnvironment.getApplication(), "jdc_system_port", server.anyChatPort());
    }

    /** Types the account into the login screen and presses login, as a user does. */
    protected LoginActivity typeLogin(String account, String password) {
        LoginActivity login = start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.login_user_name)).setText(account);
        ((EditText) login.findViewById(R.id.login_user_password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    /** Logs in through the login screen and opens the main screen it starts. */
    protected MainFragmentActivity login(String account, String password) {
        storeServerAddress();
        LoginActivity login = typeLogin(account, password);
        Intent[] next = new Intent[1];
        // The intent is kept in a one-element array because a lambda cannot assign a local
        // variable. MainFragmentActivity is then started from that intent by hand.
        waitUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        MainFragmentActivity main = start(MainFragmentActivity.class, next[0]);
        int self = SPUtils.getInt(main, "jdc_user_id", 0);
        // Login is done only when the SDK returns "1" for field 5 of the user id saved under
        // jdc_user_id. 0 is the fallback when no id was saved.
        waitUntil(() -> "1".equals(MainFragmentActivity.getSDK().GetUserInfo(self, 5)));
        return main;
    }
}
