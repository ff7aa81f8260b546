// Stand-in for Tencent TTS's VoiceSpeed: the speech rates, by number; slower is longer a character.
package com.tencent.qcloudtts;

public enum VoiceSpeed {
    VOICE_SPEED_VERY_SLOW(-2), VOICE_SPEED_SLOWDOWN(-1), VOICE_SPEED_NORMAL(0), VOICE_SPEED_ACCELERATE(1), VOICE_SPEED_VERY_FAST(2);

    private final int num;

    VoiceSpeed(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
