// Stand-in for Tencent AAI's per-recognition settings (times in ms).
package com.tencent.aai.model.type;

public record AudioRecognizeConfiguration(boolean silentDetectTimeOut, int audioFlowSilenceTimeOut,
                                          int minAudioFlowSilenceTime, int minVolumeCallbackTime) {
    public static class Builder {
        private boolean silent;
        private int silenceTimeOut = 5000, minSilence = 2000, minVolumeTime = 80;

        public Builder setSilentDetectTimeOut(boolean on) {
            silent = on;
            return this;
        }

        public Builder audioFlowSilenceTimeOut(int ms) {
            silenceTimeOut = ms;
            return this;
        }

        public Builder minAudioFlowSilenceTime(int ms) {
            minSilence = ms;
            return this;
        }

        public Builder minVolumeCallbackTime(int ms) {
            minVolumeTime = ms;
            return this;
        }

        public AudioRecognizeConfiguration build() {
            return new AudioRecognizeConfiguration(silent, silenceTimeOut, minSilence, minVolumeTime);
        }
    }
}
