package com.zalnovo.goodpromise;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start: plays Dart's and Android's part from a script, a line at a time, and prints every reply,
 * invokeMethod and event as it arrives. Run as: mvn -q test -Dtest=Start -Dscript=FILE (grammar in the README).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        Dart dart = new Dart(System.out::println);
        for (String line : Files.readAllLines(Path.of(System.getProperty("script")))) {
            String[] word = line.trim().split("\\s+");
            if (word[0].isEmpty() || word[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            switch (word[0]) {
                case "launch" -> dart.launch(extras(value(line, 1)));
                case "call" -> dart.call(word[1], word[2], value(line, 3));
                case "listen" -> dart.listen(word[1]);
                case "broadcast" -> dart.broadcast(word[1], extras(value(line, 2)));
                case "service" -> dart.service(word[1], extras(value(line, 2)));
                case "mic" -> mic(Path.of(word[1]));
                case "wait" -> dart.run(Long.parseLong(word[1]));
                default -> throw new IllegalArgumentException("unknown line: " + line);
            }
            dart.idle();
        }
    }

    /** The rest of the line from word `at` on, read as one JSON value; null when there is none. */
    private static Object value(String line, int at) throws JSONException {
        String[] rest = line.trim().split("\\s+", at + 1);
        return rest.length > at ? java(new JSONTokener(rest[at]).nextValue()) : null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> extras(Object value) {
        return (Map<String, Object>) value;
    }

    /** JSON as Flutter's standard codec hands it to Java: HashMap, ArrayList, Integer or Long, String. */
    private static Object java(Object json) {
        if (json instanceof JSONObject object) {
            Map<String, Object> map = new HashMap<>();
            object.keys().forEachRemaining(key -> map.put(key, java(object.opt(key))));
            return map;
        }
        if (json instanceof JSONArray array) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(java(array.opt(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }

    /** From now on the microphone gives the file's 16-bit little-endian samples, then silence. */
    private static void mic(Path file) throws IOException {
        ShortBuffer samples = ByteBuffer.wrap(Files.readAllBytes(file)).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
                int n = Math.min(size, samples.remaining());
                samples.get(data, offset, n);
                Arrays.fill(data, offset + n, offset + size, (short) 0);
                return size;
            }
        });
    }
}
