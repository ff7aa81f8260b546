/*
 * Checks what MainActivity sets up when it launches: the crash-reporting app id, both speech
 * plugins replying that they are not initialised, all four push channels answering
 * isNotificationEnabled, and extras of a clicked notification in the launch intent arriving at
 * Dart as an invoke.
 */
package com.zalnovo.goodpromise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Dart dart = new Dart();

    @Test
    public void startInitialisesCrashReportingAndRegistersEveryPlugin() {
        dart.launch(null);
        assertEquals("BUGLY_APP_ID", CrashReport.getAppID());
        assertEquals(false, dart.reply("com.goodPromise.speechToText.methodChannel", "isSpeechInit", null).value());
        assertEquals(false, dart.reply("com.goodPromise.textToSpeech.methodChannel", "isTTSInit", null).value());
        for (String channel : new String[]{"com.goodPromise.hmsPush.methodChannel", "com.zalnovo.goodPromise/miPush",
                "com.zalnovo.goodPromise/oppoPush", "com.zalnovo.goodPromise/vivoPush"}) {
            // The channel name is the assertion message, so a failure names the channel.
            assertEquals(channel, true, dart.reply(channel, "isNotificationEnabled", null).value());
        }
        // An unknown method must end as notImplemented, not as an error or a reply.
        assertEquals("notImplemented", dart.reply("com.zalnovo.goodPromise/vivoPush", "noSuchMethod", null).kind());
    }

    @Test
    public void clickedVivoNotificationExtrasReachDart() {
        // Dart.intent stores the number 42 as a long extra, so messageId is expected as 42L, and
        // the vivo_push_messageId key must still be present with a null value.
        dart.launch(Map.of("vivo_push_messageId", 42, "from", "news"));
        Map<String, Object> clicked = new HashMap<>();
        clicked.put("from", "news");
        clicked.put("messageId", 42L);
        clicked.put("vivo_push_messageId", null);
        assertEquals(clicked, dart.await(0, "invoke", "com.zalnovo.goodPromise/vivoPush", "onNotificationClicked").value());
    }

    @Test
    public void launchWithoutExtrasSendsNothing() {
        dart.launch(null);
        // A launch without extras must send nothing at all to Dart.
        assertTrue(dart.messages.isEmpty());
    }
}
