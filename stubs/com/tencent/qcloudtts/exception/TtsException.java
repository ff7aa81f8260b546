// Stand-in for Tencent TTS's TtsException: a synthesis error with its message.
package com.tencent.qcloudtts.exception;

public class TtsException extends Exception {
    public TtsException(String errMsg) {
        super(errMsg);
    }

    public String getErrMsg() {
        return getMessage();
    }
}
