// Stand-in for Tencent TTS's TtsExceptionHandler: gets the error that ends a synthesis request.
package com.tencent.qcloudtts.callback;

import com.tencent.qcloudtts.exception.TtsException;

public interface TtsExceptionHandler {
    void onRequestException(TtsException e);
}
