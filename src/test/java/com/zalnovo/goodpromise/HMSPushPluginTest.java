/*
 * Drives the plugin on the hmsPush method channel through the Dart helper, which launches
 * MainActivity under Robolectric and records each reply, invoke and event as a Message. Method
 * calls are checked by the values of their replies. Pushed intents go through Dart.service, which
 * reuses one service instance per class, so the last test can read that same object's private
 * token cache by reflection after each intent.
 */
package com.zalnovo.goodpromise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;

import com.huawei.hms.aaid.HmsInstanceId;
import com.zalnovo.goodpromise.hmsPush.HMSPushPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HMSPushPluginTest {
    private static final String CHANNEL = "com.goodPromise.hmsPush.methodChannel";
    private static final String ACTION = "com.huawei.push.action.MESSAGING_EVENT";
    private final Dart dart = new Dart();

    /**
     * Sends null arguments and returns only the value of the message that ended the wait; an error
     * or notImplemented ends it too, so its value comes back the same way.
     */
    private Object reply(String method) {
        return dart.reply(CHANNEL, method, null).value();
    }

    @Test
    public void tokenIsMadeForTheConfiguredAppIdKeptAndRenewedAfterDelete() throws Exception {
        dart.launch(null);
        Object token = reply("getToken");
        // The reply must equal what the instance-id library yields for the same app id and "HCM"
        // string, so the plugin has to request its token with exactly these two values.
        assertEquals(HmsInstanceId.getInstance(Dart.context()).getToken("YOUR_HMS_APP_ID", "HCM"), token);
        assertEquals(token, reply("getToken"));
        assertEquals(true, reply("deleteToken"));
        // Once deleteToken has replied true, the next getToken must give a different token.
        assertNotEquals(token, reply("getToken"));
    }

    @Test
    public void pushSwitchesAndNotificationState() {
        dart.launch(null);
        assertEquals(true, reply("enablePush"));
        assertEquals(true, reply("disablePush"));
        assertEquals(true, reply("isNotificationEnabled"));
        NotificationManager manager = Dart.context().getSystemService(NotificationManager.class);
        // isNotificationEnabled has to follow the shadow NotificationManager's switch, since the
        // only change between the two calls is this switch.
        shadowOf(manager).setNotificationsEnabled(false);
        assertEquals(false, reply("isNotificationEnabled"));
    }

    @Test
    public void serviceIntentsReachDartAndTokenErrorsClearTheCache() throws Exception {
        dart.launch(null);
        // If the empty token were forwarded, the await from index 0 would find it first and see ""
        // instead of "tok-1".
        dart.service(ACTION, Map.of("type", "new_token", "token", ""));
        dart.service(ACTION, Map.of("type", "new_token", "token", "tok-1"));
        assertEquals("tok-1", dart.await(0, "invoke", CHANNEL, "getToken").value());
        dart.service(ACTION, Map.of("type", "message", "data", Map.of("order", "17"), "sent_time", 5));
        assertEquals(Map.of("order", "17"), dart.await(0, "invoke", CHANNEL, "onMessageReceived").value());
        // Only the tok-1 invoke and the message invoke may exist, so neither the empty token nor
        // the other extras may reach Dart.
        assertEquals(2, dart.messages.size());
        assertEquals("a renewed token reaches getToken", "tok-1", reply("getToken"));

        Object service = dart.services.get(HMSPushPlugin.class).get();
        Field cache = HMSPushPlugin.class.getDeclaredField("HmsToken");
        cache.setAccessible(true);
        assertEquals("tok-1", cache.get(service));
        // A token_error must empty the cache both with a code and with only a subject.
        dart.service(ACTION, Map.of("type", "token_error", "code", 1, "error", "no network"));
        assertEquals("", cache.get(service));
        dart.service(ACTION, Map.of("type", "new_token", "token", "tok-2"));
        assertEquals("tok-2", cache.get(service));
        dart.service(ACTION, Map.of("type", "token_error", "error", "no network", "subject", "s1"));
        assertEquals("", cache.get(service));
    }
}
