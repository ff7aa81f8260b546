// Stand-in for Tencent TTS's QCloudPlayerCallback: what the controller reports while it plays.
package com.tencent.qcloudtts.callback;

public interface QCloudPlayerCallback {
    void onTTSPlayStart();

    void onTTSPlayWait();

    void onTTSPlayResume();

    void onTTSPlayNext();

    void onTTSPlayStop();

    void onTTSPlayEnd();

    void onTTSPlayProgress(String text, int index);

    void onTTSPlayText(String text, int lineSeq);

    // Never called here: no audio is synthesized, so none is cached.
    void onTTSPlayAudioCachePath(String audioCachePath);
}
