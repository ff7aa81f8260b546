/*
 * Tests the oppoPush channel, where results are read from replies: getToken is empty until
 * registerPush, keeps one id while registered and is emptied by unregisterPush. Switches answer
 * true, the settings call starts an activity, clearNotification removes every notification, and
 * data messages sent to either MCS action are only logged, never sent to Dart.
 */
package com.zalnovo.goodpromise;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OppoPushPluginTest {
    private static final String CH = "com.zalnovo.goodPromise/oppoPush";
    private final Dart dart = new Dart();

    private Object call(String method) {
        return dart.reply(CH, method, null).value();
    }

    @Test
    public void register() {
        dart.launch(null);
        assertEquals(true, call("isSupportOppoPush"));
        // Before any register, getToken must reply with an empty string, not null or an error.
        assertEquals("no ID before register", "", call("getToken"));
        assertEquals(true, call("registerPush"));
        Object id = call("getToken");
        assertTrue(id instanceof String && !((String) id).isEmpty());
        assertEquals(true, call("registerPush"));
        assertEquals("the ID is made once", id, call("getToken"));
        int n = dart.messages.size();
        assertEquals(true, call("unregisterPush"));
        // Unregistering is also reported by an onUnRegister invoke, searched from n so only this
        // call's invoke counts.
        assertEquals(true, dart.await(n, "invoke", CH, "onUnRegister").value());
        assertEquals("the ID is forgotten", "", call("getToken"));
        call("registerPush");
        // Registering again after unregister must make a new id.
        assertNotEquals(id, call("getToken"));
    }

    @Test
    public void switchesAndSettings() {
        dart.launch(null);
        assertEquals(true, call("enablePush"));
        assertEquals(true, call("disablePush"));
        assertEquals(true, call("isNotificationEnabled"));
        assertEquals(true, call("openSettingsForNotification"));
        // The settings screen is started from the application, so the intent needs
        // FLAG_ACTIVITY_NEW_TASK, which Android requires when a non-activity context starts an
        // activity.
        Intent started = shadowOf(dart.activity.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started.getAction());
        assertEquals(Dart.context().getPackageName(), started.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        NotificationManager nm = Dart.context().getSystemService(NotificationManager.class);
        nm.notify(1, new Notification());
        nm.notify(2, new Notification());
        assertEquals(true, call("clearNotification"));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void dataMessagesAreLoggedOnly() throws Exception {
        dart.launch(null);
        Map<String, Object> extras = Map.of("messageID", "m1", "taskID", "t1", "title", "Hi", "content", "Body", "notifyID", 7);
        // The same extras go to both action names; notifyID 7 is sent as a long extra by
        // Dart.intent.
        dart.service("com.heytap.mcs.action.RECEIVE_MCS_MESSAGE", extras);
        dart.service("com.coloros.mcs.action.RECEIVE_MCS_MESSAGE", extras);
        // Tags are matched as written, including the trailing space on the second, and each tag
        // must have a line holding all five key=value pairs.
        for (String tag : new String[]{"OppoPushPlugin", "OppoPushService "}) {
            assertTrue(tag, ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains("messageID=m1")
                    && l.msg.contains("taskID=t1") && l.msg.contains("title=Hi") && l.msg.contains("content=Body")
                    && l.msg.contains("notifyID=7")));
        }
        // Logging only: no reply, invoke or event may reach Dart.
        assertTrue(dart.messages.isEmpty());
    }
}
