// Stand-in for Tencent AAI's recording state callbacks.
package com.tencent.aai.listener;

import com.tencent.aai.model.AudioRecognizeRequest;

public interface AudioRecognizeStateListener {
    void onStartRecord(AudioRecognizeRequest request);

    void onStopRecord(AudioRecognizeRequest request);

    void onNextAudioData(short[] data, int dataLength);

    void onVoiceFlowStartRecognize(AudioRecognizeRequest request, int voiceFlowOrder);

    void onVoiceFlowFinishRecognize(AudioRecognizeRequest request, int voiceFlowOrder);

    void onVoiceFlowStart(AudioRecognizeRequest request, int voiceFlowOrder);

    void onVoiceFlowFinish(AudioRecognizeRequest request, int voiceFlowOrder);

    void onVoiceVolume(AudioRecognizeRequest request, int volume);
}
