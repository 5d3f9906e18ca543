/*
 * Tests helper code directly under Robolectric without driving any screen: AppConfig storage and
 * its static cookie cache, JSON and Gson output of command beans, DateUtil formatting and weekday
 * numbering, and NotificationUtil posting. Every test works through the single application object
 * in field app. None of them needs the chat server.
 */
package com.jalrivo.jdc.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;

import com.jalrivo.jdc.app.bean.*;
import com.jalrivo.jdc.app.common.*;
import com.jalrivo.jdc.app.core.NotificationUtil;
import com.jalrivo.jdc.app.ui.ChatActivity;

import net.sf.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.*;

/** Library calls. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * The cast holds only if the test application class is AppContext or a subclass of it;
     * otherwise every test fails with a ClassCastException when the test class is constructed.
     */
    private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();

    @Test
    public void appConfigKeepsPropertiesCookieAndUserAgent() {
        AppConfig config = AppConfig.getAppConfig(app);
        config.setProperty("perf_voice", "on");
        assertEquals("on", config.getProperty("perf_voice"));

        config.setCookie("JSESSIONID=1");
        // The cookie cache is static, so it is cleared before the first read; a cookie cached
        // earlier in the same JVM would otherwise be returned instead of JSESSIONID=1.
        AppConfig.cleanCookie();
        assertEquals("JSESSIONID=1", AppConfig.getCookie(app));
        config.setCookie("JSESSIONID=2");
        assertEquals("JSESSIONID=1", AppConfig.getCookie(app)); // cached until cleanCookie
        // The second clear drops the cached value, so getCookie reloads from storage and now
        // returns the value written most recently.
        AppConfig.cleanCookie();
        assertEquals("JSESSIONID=2", AppConfig.getCookie(app));

        // The expected agent joins five slash-separated parts: host, "1.0_1", "Android", the OS
        // release, and the device model, then the app id. On release 5.0 and model X it reads
        // jalrivo.com/1.0_1/Android/5.0/X/ followed by the app id.
        assertEquals("jalrivo.com/1.0_1/Android/" + Build.VERSION.RELEASE + "/" + Build.MODEL + "/" + app.getAppId(),
                AppConfig.getUserAgent(app));
    }

    @Test
    public void commandJsonLeavesOutIgnoredFieldsAndGsonRoundTrips() {
        ChatCmd cmd = new ChatCmd();
        cmd.setCode("1101");
        cmd.setMessage("位置保存成功！");
        cmd.setAttr("lat", 30.5);
        // toJsonString leaves out code but keeps message, and it nests attrs as a JSON object.
        // That is why lat reads back as exactly 30.5 with a delta of zero.
        JSONObject json = JSONObject.fromObject(cmd.toJsonString());
        assertFalse(json.has("code"));
        assertEquals("位置保存成功！", json.getString("message"));
        assertEquals(30.5, json.getJSONObject("attrs").getDouble("lat"), 0);
        ChatCmdList list = new ChatCmdList();
        list.setCode("1021");
        UserInfo lisi = new UserInfo();
        lisi.setId("7");
        lisi.setName("李四");
        lisi.setUname("lisi");
        list.setData(Collections.singletonList(lisi));
        // ChatCmdList follows the same rule: code is dropped, and data becomes an array of user
        // objects with their id, name and uname fields.
        json = JSONObject.fromObject(list.toJsonString());
        assertFalse(json.has("code"));
        JSONObject user = json.getJSONArray("data").getJSONObject(0);
        assertEquals("7 李四 lisi", user.getString("id") + " " + user.getString("name") + " " + user.getString("uname"));

        // The Gson round trip does keep code, so the exclusion applies only to toJsonString and
        // not to GsonUtil.
        ChatCmd back = GsonUtil.gson2Bean(GsonUtil.bean2gson(cmd), ChatCmd.class);
        assertEquals("1101", back.getCode());
        Calendar when = Calendar.getInstance();
        when.set(2015, Calendar.JUNE, 1, 8, 30, 0);
        // Gson writes a Date as a quoted yyyy-MM-dd HH:mm:ss string in local time. Milliseconds
        // are left unset here because this pattern drops them.
        assertEquals("\"2015-06-01 08:30:00\"", GsonUtil.bean2gson(when.getTime()));
    }

    @Test
    public void dateUtilFormatsParsesAndCounts() {
        Calendar when = Calendar.getInstance();
        when.set(2015, Calendar.JUNE, 1, 8, 30, 0);
        // Milliseconds are zeroed because the Date equality check below compares against a parsed
        // value, which has no milliseconds.
        when.set(Calendar.MILLISECOND, 0);
        // DATE_TIME is the compact form, so 2015-06-01 08:30:00 becomes "20150601083000".
        assertEquals("20150601083000", DateUtil.date2Str(when.getTimeInMillis(), DateUtil.DATE_TIME));
        // A zero timestamp yields an empty string rather than the epoch date.
        assertEquals("", DateUtil.date2Str(0L, DateUtil.DATE_TIME));
        // With a null pattern, str2Date falls back to the dashed yyyy-MM-dd HH:mm:ss form.
        assertEquals(when.getTime(), DateUtil.str2Date("2015-06-01 08:30:00", null));
        Calendar now = Calendar.getInstance();
        int day = now.get(Calendar.DAY_OF_WEEK);
        // getWeek counts Monday as 1 through Sunday as 7. Calendar counts Sunday as 1, so
        // Wednesday (4) maps to 3 and Sunday (1) maps to 7.
        assertEquals(day == Calendar.SUNDAY ? 7 : day - 1, DateUtil.getWeek());
    }

    @Test
    public void notificationUtilPostsOneNotificationThatOpensTheScreen() {
        NotificationUtil.notification(app, "新消息", "李四: 你好", ChatActivity.class);
        NotificationUtil.notification(app, "新消息", "王五: 在吗", ChatActivity.class);
        // Two posts leave one notification, which means the same id is reused. The second post
        // replaces the first, and its text is the one shown.
        ShadowNotificationManager manager = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class));
        assertEquals(1, manager.size());
        Notification notification = manager.getNotification(0);
        assertEquals("新消息", shadowOf(notification).getContentTitle().toString());
        assertEquals("王五: 在吗", shadowOf(notification).getContentText().toString());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // The pending intent must open ChatActivity with NOTICE set to true. Its flags are
        // compared for equality, so any extra flag also fails the test.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("NOTICE", false));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, open.getFlags());
    }
}
