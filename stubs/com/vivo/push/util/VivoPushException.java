// Stand-in for vivo push's VivoPushException: thrown by PushClient.initialize.
package com.vivo.push.util;

public class VivoPushException extends Exception {
    public VivoPushException(String message) {
        super(message);
    }
}
