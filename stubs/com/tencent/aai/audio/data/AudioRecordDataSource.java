// Stand-in for Tencent AAI's microphone: 16 kHz mono 16-bit pcm through android.media.AudioRecord.
package com.tencent.aai.audio.data;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.tencent.aai.exception.ClientException;

public class AudioRecordDataSource {
    private AudioRecord record;

    // The flag asks for the audio to be kept: here the caller keeps it from onNextAudioData.
    public AudioRecordDataSource(boolean isSaveAudioRecordFiles) {
    }

    public void start() throws ClientException {
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, 6400);
            record.startRecording();
        } catch (RuntimeException e) {
            throw new ClientException("microphone can't record: " + e.getMessage());
        }
    }

    public int read(short[] buffer) throws ClientException {
        int n = record.read(buffer, 0, buffer.length);
        if (n < 0) {
            throw new ClientException("microphone read failed: " + n);
        }
        return n;
    }

    public void stop() {
        if (record != null) {
            record.release();
        }
    }
}
