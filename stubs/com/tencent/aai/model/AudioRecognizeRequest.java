// Stand-in for Tencent AAI's recognition request: its audio source and its id.
package com.tencent.aai.model;

import com.tencent.aai.audio.data.AudioRecordDataSource;
import com.tencent.aai.model.type.AudioRecognizeTemplate;

public class AudioRecognizeRequest {
    private AudioRecordDataSource source;
    private int requestId;

    public AudioRecordDataSource getPcmAudioDataSource() {
        return source;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    // The template and the text options are the server's business: with no server here they change nothing.
    public static class Builder {
        private final AudioRecognizeRequest request = new AudioRecognizeRequest();

        public Builder pcmAudioDataSource(AudioRecordDataSource source) {
            request.source = source;
            return this;
        }

        public Builder template(AudioRecognizeTemplate template) {
            return this;
        }

        public Builder setFilterDirty(int on) {
            return this;
        }

        public Builder setFilterModal(int on) {
            return this;
        }

        public Builder setFilterPunc(int on) {
            return this;
        }

        public Builder setConvert_num_mode(int on) {
            return this;
        }

        public Builder setNeedvad(int on) {
            return this;
        }

        public AudioRecognizeRequest build() {
            return request;
        }
    }
}
