// Stand-in for Tencent AAI's client: records from the microphone and splits the sound into voice
// flows at silences. It understands no speech (the server's work): a flow's text is its order and length.
package com.tencent.aai;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.aai.audio.data.AudioRecordDataSource;
import com.tencent.aai.auth.AbsCredentialProvider;
import com.tencent.aai.exception.ClientException;
import com.tencent.aai.listener.AudioRecognizeResultListener;
import com.tencent.aai.listener.AudioRecognizeStateListener;
import com.tencent.aai.listener.AudioRecognizeTimeoutListener;
import com.tencent.aai.model.AudioRecognizeRequest;
import com.tencent.aai.model.AudioRecognizeResult;
import com.tencent.aai.model.type.AudioRecognizeConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class AAIClient {
    private final AtomicInteger ids = new AtomicInteger();
    // Running recognitions by request id: 0 recording, 1 stop asked, 2 cancelled.
    private final Map<Integer, AtomicInteger> tasks = new ConcurrentHashMap<>();

    public AAIClient(Context context, int appId, int projectId, String secretId,
                     AbsCredentialProvider credentialProvider) throws ClientException {
        if (appId <= 0 || TextUtils.isEmpty(secretId) || TextUtils.isEmpty(credentialProvider.getSecretKey())) {
            throw new ClientException("appId, secretId and secretKey are required");
        }
    }

    public void startAudioRecognize(AudioRecognizeRequest request, AudioRecognizeResultListener results,
                                    AudioRecognizeStateListener states, AudioRecognizeTimeoutListener timeouts,
                                    AudioRecognizeConfiguration config) {
        int id = ids.incrementAndGet();
        request.setRequestId(id);
        AtomicInteger end = new AtomicInteger();
        tasks.put(id, end);
        Thread thread = new Thread(() -> record(id, end, request, results, states, timeouts, config));
        thread.setDaemon(true);
        thread.start();
    }

    private void record(int id, AtomicInteger end, AudioRecognizeRequest request, AudioRecognizeResultListener results,
                        AudioRecognizeStateListener states, AudioRecognizeTimeoutListener timeouts,
                        AudioRecognizeConfiguration config) {
        AudioRecordDataSource source = request.getPcmAudioDataSource();
        boolean started = false;
        List<String> texts = new ArrayList<>();
        // In ms of audio: now, the open flow's start and last voice, the last slice and volume call.
        long t = 0, start = 0, voice = 0, slice = 0, volumeAt = -99999;
        int flow = -1, flows = 0;
        boolean toldSilence = false;
        String voiceId = null;
        try {
            source.start();
            states.onStartRecord(request);
            started = true;
            long begin = System.currentTimeMillis();
            for (int reads = 1; end.get() != 2; reads++) {
                boolean stop = end.get() == 1;
                short[] data = new short[640]; // 40 ms
                int n = stop ? 0 : source.read(data);
                double sum = 0;
                for (int i = 0; i < n; i++) {
                    sum += data[i] * data[i];
                }
                // 0-100 from the loudness: -60 dB full scale and below is 0, full scale is 100.
                double db = 20 * Math.log10(Math.sqrt(sum / Math.max(n, 1)) / 32768 + 1e-9);
                int volume = (int) Math.max(0, Math.min(100, (db + 60) * 5 / 3));
                if (n > 0) {
                    t += n / 16;
                    states.onNextAudioData(data, n);
                    if (t - volumeAt >= config.minVolumeCallbackTime()) {
                        volumeAt = t;
                        states.onVoiceVolume(request, volume);
                    }
                }
                if (volume >= 30) { // voice
                    if (flow < 0) {
                        flow = flows++;
                        voiceId = UUID.randomUUID().toString();
                        start = t - n / 16;
                        slice = t;
                        states.onVoiceFlowStart(request, flow);
                        states.onVoiceFlowStartRecognize(request, flow);
                    }
                    voice = t;
                }
                // For example, a first flow with voice from 400 to 1600 ms gives "voice 1: 1200
                // ms" with start 400 and end 1600; the real service puts the recognized words
                // here.
                AudioRecognizeResult result = new AudioRecognizeResult(voiceId,
                        "voice " + (flow + 1) + ": " + (voice - start) + " ms", start, voice);
                if (flow >= 0 && (stop || t - voice >= config.minAudioFlowSilenceTime())) {
                    texts.add(result.getText());
                    results.onSegmentSuccess(request, result, flow);
                    states.onVoiceFlowFinishRecognize(request, flow);
                    states.onVoiceFlowFinish(request, flow);
                    flow = -1;
                    toldSilence = false;
                } else if (flow >= 0 && voice > slice && t - slice >= 300) {
                    slice = t;
                    results.onSliceSuccess(request, result, flow);
                } else if (flow < 0 && config.silentDetectTimeOut() && !toldSilence
                        && t - voice >= config.audioFlowSilenceTimeOut()) {
                    toldSilence = true;
                    if (flows == 0) {
                        timeouts.onFirstVoiceFlowTimeout(request);
                    } else {
                        timeouts.onNextVoiceFlowTimeout(request);
                    }
                }
                if (stop) {
                    break;
                }
                // Keep the microphone's pace.
                Thread.sleep(Math.max(0, begin + reads * 40L - System.currentTimeMillis()));
            }
        } catch (ClientException e) {
            end.set(2);
            // Only microphone failures reach onFailure here, with no server exception or response;
            // the real client also reports server errors this way.
            results.onFailure(request, e, null, null);
        } catch (InterruptedException e) {
            end.set(2);
        }
        tasks.remove(id, end);
        source.stop();
        if (started) {
            states.onStopRecord(request);
        }
        if (end.get() == 1) {
            // Only a stop leads to onSuccess, with the flows' texts joined by ", "; the real
            // client gives the text recognized from the whole recording.
            results.onSuccess(request, String.join(", ", texts));
        }
    }

    public boolean stopAudioRecognize(int requestId) {
        return end(tasks.get(requestId), 1);
    }

    public boolean cancelAudioRecognize(int requestId) {
        return end(tasks.remove(requestId), 2);
    }

    public void release() {
        tasks.keySet().forEach(this::cancelAudioRecognize);
    }

    private static boolean end(AtomicInteger end, int how) {
        if (end != null) {
            end.accumulateAndGet(how, Math::max);
        }
        return end != null;
    }
}
