/*
 * Connects a Flutter method channel to the vivo PushClient, and also acts as the SDK's message
 * receiver. The static binding and channel set in onAttachedToEngine let both the channel handler
 * and receiver instances reach Dart. Channel calls map to PushClient operations, and state codes 0
 * or 1 count as success. The receiver callbacks forward the registration ID, pass-through messages
 * and notification clicks to Dart. Each instance caches the registration ID in VivoToken.
 */
package com.zalnovo.goodpromise.vivoPush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.vivo.push.PushClient;
import com.vivo.push.model.UnvarnishedMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.vivo.push.util.VivoPushException;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

public class VIVOPushPlugin extends OpenClientPushMessageReceiver implements FlutterPlugin, MethodChannel.MethodCallHandler {

    private static final String VIVOPushMethodChannel = "com.zalnovo.goodPromise/vivoPush";
    private static final String VivoPushTAG = "VIVOPushPlugin";
    /**
     * Shared by all instances and null after detach; the handler takes the application context
     * from it.
     */
    private static FlutterPlugin.FlutterPluginBinding binding;
    /**
     * Static so receiver callbacks, which run on other instances, can invoke Dart methods.
     */
    private static MethodChannel methodChannel;
    /**
     * Per instance: onReceiveRegId writes the field of whichever instance receives the callback,
     * while channel calls read the handler's own copy.
     */
    private String VivoToken = "";

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        binding = flutterPluginBinding;
        // Calls are handled by this new instance, not by the attached one.
        VIVOPushPlugin plugin = new VIVOPushPlugin();
        methodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), VIVOPushMethodChannel);
        methodChannel.setMethodCallHandler(plugin);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        VIVOPushPlugin.binding = null;
        methodChannel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        Log.d(VivoPushTAG, "onMethodCall " + " method: " + call.method + "  arguments: "+ call.arguments);

        if ("isNotificationEnabled".equals(call.method)) {
            boolean notificationEnabled = NotificationManagerCompat.from(binding.getApplicationContext()).areNotificationsEnabled();
            result.success(notificationEnabled);
        } else if ("registerPush".equals(call.method)) {
            try {
                // initialize runs before turnOnPush, and the try covers both calls. A
                // VivoPushException from either one makes the reply false.
                PushClient.getInstance(binding.getApplicationContext()).initialize(); // register Push
                PushClient.getInstance(binding.getApplicationContext()).turnOnPush(state -> {
                    // The registration ID is cached only when the turn-on state is 0 or 1.
                    if (state == 0 || 1 == state) {
                        VivoToken = PushClient.getInstance(binding.getApplicationContext()).getRegId();
                    }
                });
                // Answers true as soon as the requests are issued, before turnOnPush reports back,
                // so true only means no exception was thrown.
                result.success(true);
            } catch (VivoPushException e) {
                e.printStackTrace();

                result.success(false);
            }

        } else if ("getToken".equals(call.method)) {
            // Returns the cached ID if present. Otherwise it turns push on and reads the ID, and a
            // failure state replies null rather than an error.
            if (!TextUtils.isEmpty(VivoToken)) {
                result.success(VivoToken);
            } else {
                // 打开推送
                PushClient.getInstance(binding.getApplicationContext()).turnOnPush(state -> {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (state == 0 || 1 == state) {
                            VivoToken = PushClient.getInstance(binding.getApplicationContext()).getRegId();
                            result.success(VivoToken);
                        } else {
                            result.success(null);
                        }
                    });
                });
            }
        } else if ("getAlias".equals(call.method)) {
            // Read directly from the client with no state check.
            result.success(PushClient.getInstance(binding.getApplicationContext()).getAlias());
        } else if ("setAlias".equals(call.method)) {
            // The argument must be present and non-empty; a null or empty one gets the error reply
            // below instead of reaching the SDK.
            if (call.arguments != null && !TextUtils.isEmpty(call.arguments.toString())) {
                String alias = (String) call.arguments;
                PushClient.getInstance(binding.getApplicationContext()).bindAlias(alias, state -> {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        // True only when the bind state is 0 or 1.
                        result.success(state == 0 || 1 == state);
                    });
                });
            } else {
                result.error("empty arguments", "setAlias need a String type argument alias", null);
            }

        } else if ("deleteAlias".equals(call.method)) {
            if (call.arguments != null && !TextUtils.isEmpty(call.arguments.toString())) {
                String alias = (String) call.arguments;
                PushClient.getInstance(binding.getApplicationContext()).unBindAlias(alias, state -> {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        // True only when the unbind state is 0 or 1.
                        result.success(state == 0 || 1 == state);
                    });
                });
            } else {
                result.error("empty arguments", "deleteAlias need a String type argument alias", null);
            }
        } else if ("enablePush".equals(call.method)) {
            PushClient.getInstance(binding.getApplicationContext()).turnOnPush(state -> {
                new Handler(Looper.getMainLooper()).post(() -> {
                    // Does not refresh VivoToken; only getToken and registerPush read the ID after
                    // turning push on.
                    result.success(state == 0 || 1 == state);
                });
            });
        } else if ("disablePush".equals(call.method)) {
            PushClient.getInstance(binding.getApplicationContext()).turnOffPush(state -> {
                // The cache is cleared for every state, including failures, before the reply is
                // posted.
                VivoToken = "";
                new Handler(Looper.getMainLooper()).post(() -> {
                    result.success(state == 0 || 1 == state);
                });
            });
        } else {
            result.notImplemented();
        }
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        Log.d(VivoPushTAG, " onReceiveRegId= " + regId);
        // Sends the new ID to Dart under the method name getToken, and only when a channel has
        // been created.
        VivoToken = regId;
        if (methodChannel != null) {
            methodChannel.invokeMethod("getToken", regId);
        }
    }

    @Override
    public void onTransmissionMessage(Context context, UnvarnishedMessage msg) {
        // Calls the superclass first, then repackages the message as a map with five keys that
        // Dart receives as onTransmissionMessage.
        super.onTransmissionMessage(context, msg);
        Log.d(VivoPushTAG, " onTransmissionMessage= " + msg.getMessage());
        HashMap<String, Object> message = new HashMap<>();
        message.put("messageId", msg.getMsgId());
        message.put("message", msg.getMessage());
        message.put("targetType", msg.getTargetType());
        message.put("targetContent", msg.getTragetContent());
        message.put("userInfo", msg.getParams());
        if (methodChannel != null) {
            methodChannel.invokeMethod("onTransmissionMessage", message);
        }
    }

    /**
     * Static so code outside the receiver can forward a click payload; the map is passed to Dart
     * unchanged under onNotificationClicked.
     */
    public static void onNotificationClicked(HashMap<String, Object> map) {
        Log.d(VivoPushTAG, " onNotificationClicked= " + map.toString());
        methodChannel.invokeMethod("onNotificationClicked", map);
    }

}
