// Stand-in for Tencent TTS's LongTextTtsController: plays text sentence by sentence at the voice speed's
// pace on its own thread, reporting each sentence and character; no audio is synthesized (the server's work).
package com.tencent.qcloudtts.LongTextTTS;

import android.content.Context;

import com.tencent.qcloudtts.callback.QCloudPlayerCallback;
import com.tencent.qcloudtts.callback.TtsExceptionHandler;
import com.tencent.qcloudtts.exception.TtsException;
import com.tencent.qcloudtts.exception.TtsNotInitializedException;

public class LongTextTtsController {
    private Context context;
    private String secretId;
    private String secretKey;
    private int speed;
    private int voiceType;
    private int language;
    private int volume;
    private Player player;

    public void init(Context context, long appId, String secretId, String secretKey) {
        this.context = context;
        this.secretId = secretId;
        this.secretKey = secretKey;
    }

    public void setVoiceSpeed(int speed) {
        this.speed = speed;
    }

    public void setVoiceType(int voiceType) {
        this.voiceType = voiceType;
    }

    public void setVoiceLanguage(int language) {
        this.language = language;
    }

    public void setVoiceVolume(int volume) {
        this.volume = volume;
    }

    public int getVoiceSpeed() {
        return speed;
    }

    public int getVoiceType() {
        return voiceType;
    }

    public int getVoiceLanguage() {
        return language;
    }

    public int getVoiceVolume() {
        return volume;
    }

    public synchronized void startTts(String text, TtsExceptionHandler handler, QCloudPlayerCallback callback) throws TtsNotInitializedException {
        if (context == null) {
            throw new TtsNotInitializedException();
        }
        stop();
        if (secretId == null || secretId.isEmpty() || secretKey == null || secretKey.isEmpty()) {
            handler.onRequestException(new TtsException("empty secretId or secretKey"));
            return;
        }
        // Slower speeds take longer: 60 ms a character at the slowest, 20 at the fastest.
        player = new Player(text, callback, Math.max(1, 4 - speed));
        player.start();
    }

    public synchronized void pause() {
        if (player != null) {
            player.control(true, false);
        }
    }

    public synchronized void resume() {
        if (player != null) {
            player.control(false, false);
        }
    }

    public synchronized void stop() {
        if (player != null) {
            player.control(false, true);
            player = null;
        }
    }

    private static class Player extends Thread {
        private final String text;
        private final QCloudPlayerCallback callback;
        private final int ticks;
        private boolean paused;
        private boolean over;

        Player(String text, QCloudPlayerCallback callback, int ticks) {
            this.text = text;
            this.callback = callback;
            this.ticks = ticks;
            setDaemon(true);
        }

        // Callbacks are made holding the lock, so a control never lands in the middle of one.
        synchronized void control(boolean pause, boolean stop) {
            if (over) {
                return;
            }
            if (stop) {
                over = true;
                callback.onTTSPlayStop();
            } else if (pause != paused) {
                paused = pause;
                if (pause) {
                    callback.onTTSPlayWait();
                } else {
                    callback.onTTSPlayResume();
                }
            }
        }

        @Override
        public synchronized void run() {
            callback.onTTSPlayStart();
            int seq = 0;
            try {
                for (String sentence : text.split("(?<=[。！？.!?;])|\\R")) {
                    sentence = sentence.trim();
                    if (sentence.isEmpty()) {
                        continue;
                    }
                    if (seq > 0) {
                        callback.onTTSPlayNext();
                    }
                    callback.onTTSPlayText(sentence, seq++);
                    for (int i = 0; i < sentence.length(); i++) {
                        callback.onTTSPlayProgress(sentence.substring(i, i + 1), i);
                        // Speaks it in 10 ms ticks; wait frees the lock for pause, resume and stop.
                        for (int left = ticks; left > 0 || paused; left -= paused ? 0 : 1) {
                            wait(10);
                            if (over) {
                                return;
                            }
                        }
                    }
                }
            } catch (InterruptedException e) {
                return;
            }
            over = true;
            callback.onTTSPlayEnd();
        }
    }
}
