// Stand-in for Tencent AAI's client error (bad settings, a microphone that cannot record).
package com.tencent.aai.exception;

public class ClientException extends Exception {
    public ClientException(String message) {
        super(message);
    }
}
