/*
 * Tests the textToSpeech plugin: start launches, listens on the event channel and expects init
 * with the given key to reply true. events() lists every event value in arrival order, either a
 * bare name string or a map holding a name key, and await matches both forms. voice() reads speed,
 * language, voice type and volume straight from the controller of the plugin registered on the
 * engine.
 */
package com.zalnovo.goodpromise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.qcloudtts.LongTextTTS.LongTextTtsController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TextToSpeechPluginTest {
    private static final String M = "com.goodPromise.textToSpeech.methodChannel";
    private static final String TEXT = "今天天气很好。我们去公园吧！";
    private final Dart dart = new Dart();

    private Object call(String method, Object args) {
        return dart.reply(M, method, args).value();
    }

    private Object init(String key) {
        // A null key sends null arguments, which end as the "empty arguments" error; otherwise a
        // mutable map is sent.
        return call("initTextToSpeech", key == null ? null : new HashMap<>(Map.of("appId", 1250000000, "secretId", "id", "secretKey", key)));
    }

    private void start(String key) {
        dart.launch(null);
        dart.listen("com.goodPromise.textToSpeech.eventChannel");
        assertEquals(true, init(key));
    }

    private List<Object> events() {
        return dart.messages.stream().filter(m -> m.kind().equals("event")).map(Dart.Message::value).toList();
    }

    private void await(int from, String name) {
        dart.await(from, m -> m.kind().equals("event")
                && (name.equals(m.value()) || m.value() instanceof Map<?, ?> e && name.equals(e.get("name"))));
    }

    private List<Integer> voice() {
        LongTextTtsController c = ((TextToSpeechPlugin) dart.activity.getFlutterEngine().getPlugins().get(TextToSpeechPlugin.class)).mTtsController;
        return List.of(c.getVoiceSpeed(), c.getVoiceLanguage(), c.getVoiceType(), c.getVoiceVolume());
    }

    @Test
    public void init() {
        dart.launch(null);
        assertEquals(false, call("isTTSInit", null));
        assertEquals("empty arguments", ((List<?>) init(null)).get(0));
        assertEquals(true, init("s3cr3t"));
        assertEquals(true, call("isTTSInit", null));
        // The key passed to init must not appear in any log line.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("s3cr3t")));
    }

    @Test
    public void attributes() {
        start("key");
        // Defaults after init: speed -1, language 1, voice type 1, volume 8.
        assertEquals(List.of(-1, 1, 1, 8), voice());
        for (int n : new int[]{2, 99}) {
            assertEquals(true, call("setTtsAttribute", new HashMap<>(Map.of("speed", n, "language", n, "voiceType", n + 1, "volume", n + 3))));
            // After n = 2 the values are 2, 2, 3, 5; after n = 99 they must stay the same, so
            // those values are not applied.
            assertEquals(List.of(2, 2, 3, 5), voice());
        }
    }

    @Test
    public void speak() {
        start("key");
        // Empty text replies false.
        assertEquals(false, call("startSpeak", ""));
        assertEquals(true, call("startSpeak", TEXT));
        List<Object> want = new ArrayList<>(List.of("onTTSPlayStart"));
        for (int n = 0; n < 2; n++) {
            String s = TEXT.substring(7 * n, 7 * n + 7);
            if (n > 0) {
                want.add("onTTSPlayNext");
            }
            // Each line sends its text and lineSeq, then one progress event per character with its
            // index in the line; onTTSPlayNext comes only before the second line.
            want.add(Map.of("name", "onTTSPlayText", "text", s, "lineSeq", n));
            for (int i = 0; i < 7; i++) {
                want.add(Map.of("name", "onTTSPlayProgress", "currentWord", s.substring(i, i + 1), "currentIndex", i));
            }
        }
        want.add("onTTSPlayEnd");
        assertEquals(want, events());
    }

    @Test
    public void pauseResumeStop() throws Exception {
        start("key");
        // dart.call does not wait for the reply, so progress can be awaited while speaking goes
        // on.
        dart.call(M, "startSpeak", TEXT);
        await(0, "onTTSPlayProgress");
        assertEquals(true, call("pauseSpeak", null));
        await(0, "onTTSPlayWait");
        List<Object> held = events();
        dart.run(200);
        // While paused, 200 ms of looper time must bring no new events.
        assertEquals(held, events());
        int from = dart.messages.size();
        assertEquals(true, call("resumeSpeak", null));
        await(from, "onTTSPlayResume");
        await(from, "onTTSPlayProgress");
        assertEquals(true, call("stopSpeak", null));
        await(0, "onTTSPlayStop");
        dart.run(700);
        held = events();
        // After stop and 700 ms more, onTTSPlayStop must still be the last event.
        assertEquals("onTTSPlayStop", held.get(held.size() - 1));
    }

    @Test
    public void engineError() {
        // With an empty key init still replies true; the failure comes only at startSpeak, as a
        // false reply plus a single onRequestException event.
        start("");
        assertEquals(false, call("startSpeak", TEXT));
        assertEquals(List.of(Map.of("name", "onRequestException", "error", "empty secretId or secretKey")), events());
    }
}
