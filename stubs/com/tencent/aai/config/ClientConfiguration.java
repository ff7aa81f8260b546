// Stand-in for Tencent AAI's global settings: keeps the concurrency limits.
package com.tencent.aai.config;

public class ClientConfiguration {
    private static int maxRecognitions = 1;
    private static int maxSlices = 1;

    public static void setMaxAudioRecognizeConcurrentNumber(int number) {
        maxRecognitions = number;
    }

    public static void setMaxRecognizeSliceConcurrentNumber(int number) {
        maxSlices = number;
    }
}
