// Stand-in for Tencent TTS's TtsNotInitializedException: startTts before init.
package com.tencent.qcloudtts.exception;

public class TtsNotInitializedException extends TtsException {
    public TtsNotInitializedException() {
        super("LongTextTtsController.init was not called");
    }
}
