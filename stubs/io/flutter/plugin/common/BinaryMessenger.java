// Stand-in for Flutter's BinaryMessenger, in-process and without codecs: values travel as the Java objects
// that Flutter's standard codec gives. It is also the Dart side's end: Dart calls methods and subscribes to
// event channels here, and a Receiver gets every reply, invokeMethod and event that native code sends. As in
// Flutter, native code sends only on the main thread, and answers each call once.
package io.flutter.plugin.common;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    /** What Dart receives: kind is reply, error, notImplemented, invoke, event, eventError or endOfStream. */
    public interface Receiver {
        void receive(String kind, String channel, String name, Object value);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new HashMap<>();
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();
    private Receiver receiver;

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        methodHandlers.put(channel, handler);
    }

    void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        streamHandlers.put(channel, handler);
    }

    /** Sent at once (posted while Dart has no receiver yet); from any other thread than the main one it throws. */
    void toDart(String kind, String channel, String name, Object value) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("channel messages must be sent on the main thread, not " + Thread.currentThread().getName());
        }
        if (receiver != null) {
            receiver.receive(kind, channel, name, value);
            return;
        }
        mainHandler.post(() -> {
            if (receiver != null) {
                receiver.receive(kind, channel, name, value);
            }
        });
    }

    public void setReceiver(Receiver receiver) {
        this.receiver = receiver;
    }

    /** Dart calls a method; a handler's exception is answered as an error, as Flutter does. */
    public void call(String channel, String method, Object arguments) {
        mainHandler.post(() -> {
            MethodChannel.Result reply = new MethodChannel.Result() {
                boolean replied;

                public void success(Object result) {
                    send("reply", result);
                }

                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    send("error", Arrays.asList(errorCode, errorMessage, errorDetails));
                }

                public void notImplemented() {
                    send("notImplemented", null);
                }

                private void send(String kind, Object value) {
                    if (replied) {
                        throw new IllegalStateException("a reply was already sent to " + method);
                    }
                    toDart(kind, channel, method, value);
                    replied = true;
                }
            };
            MethodChannel.MethodCallHandler handler = methodHandlers.get(channel);
            if (handler == null) {
                reply.notImplemented();
                return;
            }
            try {
                handler.onMethodCall(new MethodCall(method, arguments), reply);
            } catch (RuntimeException e) {
                reply.error("error", e.toString(), null);
            }
        });
    }

    /** Dart subscribes to an event channel. */
    public void listen(String channel) {
        mainHandler.post(() -> {
            EventChannel.StreamHandler handler = streamHandlers.get(channel);
            if (handler != null) {
                handler.onListen(null, new EventChannel.EventSink() {
                    public void success(Object event) {
                        toDart("event", channel, null, event);
                    }

                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        toDart("eventError", channel, errorCode, Arrays.asList(errorCode, errorMessage, errorDetails));
                    }

                    public void endOfStream() {
                        toDart("endOfStream", channel, null, null);
                    }
                });
            }
        });
    }

    /** Dart cancels its subscription to an event channel. */
    public void cancel(String channel) {
        mainHandler.post(() -> {
            EventChannel.StreamHandler handler = streamHandlers.get(channel);
            if (handler != null) {
                handler.onCancel(null);
            }
        });
    }
}
