/*
 * Tests the speechToText plugin with a fake microphone. start installs a ShadowAudioRecord source
 * that plays a tone in given millisecond spans at 16 samples per ms, then launches, listens on the
 * event channel and inits. Events carry a map whose text form is {name=value}, so event matches by
 * the start of that text; for example "{onSliceSuccess=voice 1: 800 ms}" is the slice for the
 * first burst. Methods run in name order, as the comment on the class says.
 */
package com.zalnovo.goodpromise;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// timeLimit runs last: the plugin keeps maxRecordTime in a static field.
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SpeechToTextPluginTest {
    static final String M = "com.goodPromise.speechToText.methodChannel";
    final Dart dart = new Dart();

    Object reply(String method, Object... pairs) {
        HashMap<String, Object> args = new HashMap<>();
        // Arguments come as alternating key, value pairs; an odd count throws on pairs[i + 1].
        for (int i = 0; i < pairs.length; i += 2) {
            args.put((String) pairs[i], pairs[i + 1]);
        }
        return dart.reply(M, method, args).value();
    }

    // Launches and inits; the microphone hears a tone in the [from, to) ms spans, or fails if none.
    int start(long... spans) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Sample counter kept across reads, so spans count from the first sample ever read.
            long p;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, p++) {
                    for (int s = 0; s < spans.length; s += 2) {
                        // At 16 samples per ms the span 200..1000 covers samples 3200 to 15999;
                        // inside a span the sample gets 8000 * sin(p), outside it nothing is
                        // added.
                        data[offset + i] += p >= spans[s] * 16 && p < spans[s + 1] * 16 ? 8000 * Math.sin(p) : 0;
                    }
                }
                // With no spans every read returns -3 instead of a sample count, which
                // microphoneFailure expects to end as a "fail recognize" error event.
                return spans.length > 0 ? size : -3;
            }
        });
        dart.launch(null);
        dart.listen("com.goodPromise.speechToText.eventChannel");
        reply("initSpeechToText", "appId", 1250000000, "secretId", "id", "secretKey", "key");
        // The count after init lets later awaits skip the messages that init caused.
        return dart.messages.size();
    }

    // Awaits the first event from index `from` on that starts with {name=start.
    String event(int from, String name, String start) {
        return dart.await(from, m -> String.valueOf(m.value()).startsWith("{" + name + "=" + start)).value().toString();
    }

    @Test
    public void init() {
        // Granted before launch so that INTERNET is not among the permissions the plugin requests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.INTERNET");
        dart.launch(null);
        assertEquals(false, reply("isSpeechInit"));
        // Null arguments give the "empty arguments" error, an empty secretId gives false, and a
        // projectId of 0 next to valid keys still gives true.
        assertEquals("empty arguments", ((List<?>) dart.reply(M, "initSpeechToText", null).value()).get(0));
        assertEquals(false, reply("initSpeechToText", "appId", 1250000000, "secretId", "", "secretKey", "key"));
        assertEquals(true, reply("initSpeechToText", "appId", 1250000000, "projectId", 0, "secretId", "id", "secretKey", "key"));
        // Init must request exactly these three permissions, in this order.
        assertEquals(List.of("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO",
                "android.permission.READ_PHONE_STATE"), List.of(shadowOf(dart.activity).getLastRequestedPermission().requestedPermissions));
        assertEquals(true, reply("isSpeechInit"));
    }

    @Test
    public void recognize() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // The plugin splits voice flows at 2000 ms of silence, so the bursts are 2.4 s apart.
        int from = start(200, 1000, 3400, 4200);
        assertEquals(true, reply("startListen"));
        // The first MediaPlayer created must be playing; launch has given every media source a 500
        // ms length.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        event(from, "onSliceSuccess", "voice 1: 800 ms}");
        event(from, "onSegmentSuccess", "voice 1: 800 ms}");
        // A second startListen while listening replies false.
        assertEquals(false, reply("startListen"));
        event(from, "onSliceSuccess", "voice 2: 800 ms}");
        assertEquals(true, reply("stopListen"));
        event(from, "onSegmentSuccess", "voice 2: 800 ms}");
        // The final result joins both voices in the order they were heard.
        event(from, "onSuccess", "voice 1: 800 ms, voice 2: 800 ms}");
    }

    @Test
    public void cancel() throws InterruptedException {
        dart.launch(null);
        // Before init all three calls reply false.
        assertEquals(false, reply("startListen"));
        assertEquals(false, reply("stopListen"));
        assertEquals(false, reply("cancelListen"));
        int from = start(0, 5000);
        reply("startListen");
        event(from, "onSliceSuccess", "");
        assertEquals(true, reply("cancelListen"));
        from = dart.messages.size();
        dart.run(800);
        // After cancelListen no message may arrive within 800 ms of looper time.
        assertEquals(from, dart.messages.size());
    }

    @Test
    public void cancelledStreamDropsPendingResults() throws InterruptedException {
        int from = start(0, 5000);
        reply("startListen");
        event(from, "onSliceSuccess", "");
        dart.cancel("com.goodPromise.speechToText.eventChannel");
        Thread.sleep(700); // the slices posted meanwhile wait behind the cancel
        // Runs what the recognizer posted during the sleep, which now comes after the cancel.
        dart.idle();
        from = dart.messages.size();
        dart.run(700);
        assertEquals(from, dart.messages.size());
        reply("cancelListen");
    }

    @Test
    public void microphoneFailure() {
        int from = start();
        reply("startListen");
        // With no spans, the microphone's failed reads must end as an eventError named "fail
        // recognize".
        assertEquals("fail recognize", dart.await(from, m -> m.kind().equals("eventError")).name());
    }

    @Test
    public void timeLimit() {
        int from = start(0, 5000);
        reply("startListen", "maxRecordTime", 1000);
        // A 5000 ms tone cut by maxRecordTime 1000 must give one voice of 1000 to 1999 ms in
        // onSuccess.
        assertEquals(true, event(from, "onSuccess", "").matches("\\{onSuccess=voice 1: 1\\d\\d\\d ms}"));
    }
}
