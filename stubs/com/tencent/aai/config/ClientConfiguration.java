// Stand-in for Tencent AAI's global settings: the concurrency limits are taken and not kept, as the
// stand-in client runs each recognition on its own thread and no caller reads them back.
package com.tencent.aai.config;

public class ClientConfiguration {
    public static void setMaxAudioRecognizeConcurrentNumber(int number) {
    }

    public static void setMaxRecognizeSliceConcurrentNumber(int number) {
    }
}
