// Stand-in for Tencent TTS's VoiceLanguage: the languages of the text, by number.
package com.tencent.qcloudtts;

public enum VoiceLanguage {
    VOICE_LANGUAGE_CHINESE(1), VOICE_LANGUAGE_ENGLISH(2);

    private final int num;

    VoiceLanguage(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
