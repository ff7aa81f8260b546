/*
 * Robolectric tests that drive VIVOPushPlugin through the Dart helper: method calls go out on
 * channel C and their replies are checked, and broadcasts of the receive action are checked
 * through the calls the plugin then makes on the same channel. Registration must give one id that
 * outlives disabling, enabling and registering again, and must fail when the app_id meta-data is
 * gone. The alias test covers set, get, a matching and a non-matching delete, and an empty
 * argument. The push tests send broadcasts both with and without a prior launch.
 */
package com.zalnovo.goodpromise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.zalnovo.goodpromise.vivoPush.VIVOPushPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VIVOPushPluginTest {
    static final String C = "com.zalnovo.goodPromise/vivoPush";
    static final String ACTION = "com.vivo.pushclient.action.RECEIVE";
    final Dart dart = new Dart();

    /**
     * Unwraps the reply to its value, so an error shows only as that value; where the kind
     * matters, a test calls dart.reply itself.
     */
    Object reply(String method, Object arguments) {
        return dart.reply(C, method, arguments).value();
    }

    long tokens() {
        return dart.messages.stream().filter(m -> "invoke".equals(m.kind()) && "getToken".equals(m.name())).count();
    }

    @Test
    public void register() {
        dart.launch(null);
        assertNull(reply("getToken", null));
        assertEquals(true, reply("registerPush", null));
        // Registering makes the plugin invoke getToken toward Dart with the new id, and every
        // later getToken reply must match it.
        Object id = dart.await(0, "invoke", C, "getToken").value();
        assertNotNull(id);
        assertEquals(id, reply("getToken", null));
        assertEquals(true, reply("disablePush", null));
        assertEquals(true, reply("enablePush", null));
        assertEquals(true, reply("registerPush", null));
        assertEquals(id, reply("getToken", null));
        assertEquals(1, tokens()); // the id is made and delivered once
        assertEquals(true, reply("isNotificationEnabled", null));
    }

    @Test
    public void registerWithoutMetaDataFails() {
        dart.launch(null);
        // After launch, the app_id entry is removed from the package's application meta-data, so
        // registerPush finds none.
        shadowOf(Dart.context().getPackageManager()).getInternalMutablePackageInfo(Dart.context().getPackageName())
                .applicationInfo.metaData.remove("com.vivo.push.app_id");
        assertEquals(false, reply("registerPush", null));
        assertNull(reply("getToken", null));
        assertEquals(0, tokens());
    }

    @Test
    public void alias() {
        dart.launch(null);
        assertEquals(true, reply("setAlias", "u1"));
        assertEquals("u1", reply("getAlias", null));
        assertEquals(true, reply("deleteAlias", "u1"));
        assertNull(reply("getAlias", null));
        assertEquals(true, reply("setAlias", "u1"));
        assertEquals(false, reply("deleteAlias", "u2"));
        assertEquals("u1", reply("getAlias", null));
        Dart.Message m = dart.reply(C, "setAlias", "");
        assertEquals("error", m.kind());
        assertEquals("empty arguments", ((List<?>) m.value()).get(0));
    }

    @Test
    public void pushBeforeAnyEngineIsDropped() throws Exception {
        // There is no launch: after noEngine on the plugin's methodChannel, both broadcasts only
        // have to not throw, because the test asserts nothing.
        Dart.noEngine(VIVOPushPlugin.class, "methodChannel");
        dart.broadcast(ACTION, Map.of("type", "regId", "regId", "r1"));
        dart.broadcast(ACTION, Map.of("type", "message", "msgId", 7, "message", "hi"));
    }

    @Test
    public void transmissionMessage() {
        dart.launch(null);
        dart.broadcast(ACTION, Map.of("type", "message", "msgId", 7, "message", "hi", "targetType", 1,
                "targetContent", "c", "params", Map.of("k", "v")));
        // msgId goes in as int 7 but must come out as long 7L, since Map.equals treats Integer and
        // Long as unequal; params comes out as userInfo.
        assertEquals(Map.of("messageId", 7L, "message", "hi", "targetType", 1, "targetContent", "c",
                "userInfo", Map.of("k", "v")), dart.await(0, "invoke", C, "onTransmissionMessage").value());
    }
}
