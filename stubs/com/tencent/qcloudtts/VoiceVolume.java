// Stand-in for Tencent TTS's VoiceVolume: the volumes, by number.
package com.tencent.qcloudtts;

public enum VoiceVolume {
    VOICE_VOLUME_ZERO(0), VOICE_VOLUME_FIVE(5), VOICE_VOLUME_EIGHT(8), VOICE_VOLUME_TEN(10);

    private final int num;

    VoiceVolume(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
