// Stand-in for Tencent TTS's VoiceType: the voices, by number.
package com.tencent.qcloudtts;

public enum VoiceType {
    VOICE_TYPE_Zhi_Ling(1), VOICE_TYPE_MALE(2), VOICE_TYPE_CHILD(3);

    private final int num;

    VoiceType(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
