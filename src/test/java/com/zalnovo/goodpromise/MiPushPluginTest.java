/*
 * Tests the miPush channel: registration, aliases, received broadcasts and clearing of
 * notifications. Each call gets an immediate reply, but outcomes such as the reg id or an alias
 * result come later as invokeMethod messages, which got waits for from a given index. Taking
 * dart.messages.size() before a call keeps an earlier invoke with the same name from matching.
 * Broadcasts are sent to the app's own package with the RECEIVE_MESSAGE action, and their extras
 * are typed by Dart.intent.
 */
package com.zalnovo.goodpromise;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import com.zalnovo.goodpromise.mipush.MiPushPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MiPushPluginTest {
    private static final String CH = "com.zalnovo.goodPromise/miPush", ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    private final Dart dart = new Dart();

    /**
     * Returns the reply's value, which is also what an error reply carries.
     */
    private Object call(String method, Object args) {
        return dart.reply(CH, method, args).value();
    }

    /**
     * Gives the value of the first invoke with that name at or after index from, waiting up to ten
     * seconds.
     */
    private Object got(int from, String name) {
        return dart.await(from, "invoke", CH, name).value();
    }

    @Test
    public void register() {
        dart.launch(null);
        assertEquals(true, call("registerPush", null));
        // The reg id comes as a getToken invoke, not in the registerPush reply.
        Object id = got(0, "getToken");
        assertTrue(id instanceof String && !((String) id).isEmpty());
        assertEquals(id, call("getToken", null));
        int n = dart.messages.size();
        call("registerPush", null);
        // A second registerPush must send the same id again as a new getToken invoke after index
        // n.
        assertEquals("the reg id is made once", id, got(n, "getToken"));
        n = dart.messages.size();
        assertEquals(true, call("unregisterPush", null));
        assertEquals(true, got(n, "unRegisterPushToken"));
        assertEquals(true, call("disablePush", null));
        assertEquals(true, call("enablePush", null));
        assertEquals(true, call("isNotificationEnabled", null));
    }

    @Test
    public void alias() {
        dart.launch(null);
        // setAlias replies true at once and also reports its outcome as a setAlias invoke.
        assertEquals(true, call("setAlias", "u1"));
        assertEquals(true, got(0, "setAlias"));
        assertEquals(List.of("u1"), call("getAlias", null));
        int n = dart.messages.size();
        assertEquals(true, call("deleteAlias", "u1"));
        assertEquals(true, got(n, "deleteAlias"));
        assertEquals(List.of(), call("getAlias", null));
        // An empty string argument ends as an error whose value is a list with "empty arguments"
        // first.
        assertEquals("empty arguments", ((List<?>) dart.reply(CH, "setAlias", "").value()).get(0));
    }

    @Test
    public void messagesReachDartAndNotificationsClear() {
        dart.launch(null);
        // The empty title must not appear in the pass-through map, messageType and notifyType must
        // be 0 though they are not sent, and extra must come back as a map although Dart.intent
        // sends it as JSON text.
        Map<String, Object> expected = new HashMap<>(Map.of("messageId", "m1", "content", "hi", "passThrough", 1,
                "messageType", 0, "notifyId", 5, "notifyType", 0, "isNotified", true, "extra", Map.of("k", "v")));
        dart.broadcast(ACTION, Map.of("type", "pass-through", "messageId", "m1", "content", "hi", "title", "",
                "passThrough", 1, "notifyId", 5, "isNotified", true, "extra", Map.of("k", "v")));
        assertEquals(expected, got(0, "onReceivePassThroughMessage"));
        expected.remove("extra");
        expected.put("title", "T");
        // Arrived and clicked broadcasts send title "T" and no extra, so the adjusted map is
        // expected for both; searching from 0 works because each name occurs once.
        for (String[] t : new String[][]{{"arrived", "onNotificationMessageArrived"}, {"clicked", "onNotificationMessageClicked"}}) {
            dart.broadcast(ACTION, Map.of("type", t[0], "messageId", "m1", "content", "hi", "title", "T",
                    "passThrough", 1, "notifyId", 5, "isNotified", true));
            assertEquals(expected, got(0, t[1]));
        }
        NotificationManager nm = Dart.context().getSystemService(NotificationManager.class);
        nm.notify(3, new Notification());
        nm.notify(4, new Notification());
        // With an id only that notification goes; with null every notification goes.
        call("clearNotification", 3);
        assertNull(shadowOf(nm).getNotification(3));
        assertNotNull(shadowOf(nm).getNotification(4));
        call("clearNotification", null);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void messageBeforeAnyEngineIsDropped() throws Exception {
        // Sets the plugin's static _methodChannel to null without launching, so the test passes
        // when a broadcast with no channel does not throw.
        Dart.noEngine(MiPushPlugin.class, "_methodChannel");
        dart.broadcast(ACTION, Map.of("type", "pass-through", "messageId", "m1"));
    }

    @Test
    public void failedRegisterGivesErrorMap() {
        dart.launch(null);
        dart.broadcast(ACTION, Map.of("type", "command", "command", "register", "resultCode", 70000001L));
        // A failed register is reported as a getToken invoke whose value is an errorCode and
        // description map, not as an id.
        assertEquals(Map.of("errorCode", 70000001L, "description", "服务不可用"), got(0, "getToken"));
    }

    @Test
    public void disabledPushDropsMessagesButNotCommandOutcomes() {
        dart.launch(null);
        // With push disabled, the pass-through message must be dropped while the setAlias outcome
        // still arrives.
        call("disablePush", null);
        dart.broadcast(ACTION, Map.of("type", "pass-through", "messageId", "m1"));
        call("setAlias", "u1");
        got(0, "setAlias");
        call("enablePush", null);
        dart.broadcast(ACTION, Map.of("type", "clicked", "messageId", "m2"));
        // Waiting for the clicked invoke sent after enablePush also gives the earlier broadcast
        // time to be handled before the check below.
        got(0, "onNotificationMessageClicked");
        assertTrue(dart.messages.stream().noneMatch(m -> "onReceivePassThroughMessage".equals(m.name())));
    }
}
