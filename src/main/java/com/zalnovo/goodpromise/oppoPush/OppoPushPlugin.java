/*
 * Connects a Flutter method channel to the Heytap push SDK on Android. onAttachedToEngine
 * initializes the SDK and stores the engine binding and the channel in static fields. It then
 * hands incoming calls to a new plugin instance, so onMethodCall must run only after attach. Each
 * call name maps to one SDK operation. Asynchronous SDK callbacks are posted to the main looper
 * before they answer the pending result or invoke Dart methods on the shared channel. The
 * registration ID is cached on the handling instance and read by getToken.
 */
package com.zalnovo.goodpromise.oppoPush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.DataMessageCallbackService;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

/**
 * Also serves as the SDK's data message service, whose processMessage only logs the message.
 */
public class OppoPushPlugin extends DataMessageCallbackService implements FlutterPlugin, MethodChannel.MethodCallHandler {

    private static final String OppoPushMethodChannel = "com.zalnovo.goodPromise/oppoPush";
    private static final String OppoPushTAG = "OppoPushPlugin";
    /**
     * Shared by every instance and null after detach; onMethodCall takes the application context
     * from it.
     */
    private static FlutterPlugin.FlutterPluginBinding binding;

    private static final String OPPOAppKey = "YOUR_OPPO_APP_KEY";
    private static final String OPPOAppSecret = "YOUR_OPPO_APP_SECRET";
    /**
     * Static so the anonymous SDK callbacks can push events to Dart after the call that created
     * them has been answered.
     */
    private static MethodChannel methodChannel;
    /**
     * Cached registration ID, where empty means unknown. onRegister sets it, unregisterPush clears
     * it, and getToken reads it, all on the instance created in onAttachedToEngine.
     */
    private String OppoToken = ""; // RegisterID

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        Log.d(OppoPushTAG, "onAttachedToEngine " + " method: " );
        binding = flutterPluginBinding;
        // Initializes the SDK with the application context before the channel is created, so no
        // call can reach the SDK first.
        HeytapPushManager.init(binding.getApplicationContext(), true);

        // Calls go to this separate instance rather than to the one attached, so token state lives
        // there.
        OppoPushPlugin plugin = new OppoPushPlugin();
        methodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), OppoPushMethodChannel);
        methodChannel.setMethodCallHandler(plugin);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Clearing the static binding and the handler stops the channel from routing further calls
        // to this plugin.
        OppoPushPlugin.binding = null;
        methodChannel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {

        Log.d(OppoPushTAG, "onMethodCall " + " method: " + call.method + "  arguments: "+ call.arguments);
        // Dispatches by method name; any name not matched below falls through to notImplemented.
        if ("isSupportOppoPush".equals(call.method)) {
            // 检测当前设备是否支持OPPO推送
            result.success(HeytapPushManager.isSupportPush(binding.getApplicationContext()));

        } else if ("isNotificationEnabled".equals(call.method)) {
            // 获取消息栏开关状态
            boolean notificationEnabled = NotificationManagerCompat.from(binding.getApplicationContext()).areNotificationsEnabled();
            result.success(notificationEnabled);

        } else if ("registerPush".equals(call.method)) {
            // The reply to registerPush is sent later from onRegister, not when this branch
            // returns.
            HeytapPushManager.requestNotificationPermission();
            HeytapPushManager.register(binding.getApplicationContext(), OPPOAppKey, OPPOAppSecret,
                new ICallBackResultService() {
                    @Override
                    public void onRegister(int code, String registerID) {
                        Log.d(OppoPushTAG, "registerPush " + "onRegister," +
                                ",registerID:" + registerID + ",i:" + code);
                        // The ID is stored whatever the code, so a failed registration can still
                        // overwrite the cached token.
                        OppoToken = registerID;

                        // Flutter requires channel replies and invocations on the platform thread,
                        // so each SDK callback posts its work to the main looper.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            // Codes 0 and 1 both count as success. For example, code 1 answers
                            // true, while code 5 answers an error with code "5" and the
                            // registration ID as its message.
                            if (code == 0 || 1 == code) {
                                result.success(true);
                            } else {
                                result.error(code + "", registerID, null);
                            }
                        });
                    }

                    @Override
                    public void onUnRegister(int code) {
                        // Unlike onRegister, this callback answers no pending result; it sends a
                        // Dart event whose boolean is true for codes 0 or 1.
                        Log.d(OppoPushTAG, "registerPush " + "onUnRegister,"  + ",i:" + code);
                        new  Handler(Looper.getMainLooper()).post(() -> {
                            methodChannel.invokeMethod("onUnRegister", code == 0 || 1 == code);
                        });
                    }

                    @Override
                    public void onSetPushTime(int code, String pushTime) {
                        // Only logged; nothing is sent to Dart for push time changes.
                        Log.d(OppoPushTAG, "registerPush " + "onSetPushTime," +
                                ",i:" + code + ",s:" + pushTime);
                    }

                    @Override
                    public void onGetPushStatus(int code, int status) {
                        Log.d(OppoPushTAG, "registerPush " + "onGetPushStatus," +
                                ",i:" + code + ",i1:" + status);
                        new  Handler(Looper.getMainLooper()).post(() -> {
                            methodChannel.invokeMethod("onGetPushStatus", code == 0 || 1 == code);
                        });
                    }

                    @Override
                    public void onGetNotificationStatus(int code, int status) {
                        Log.d(OppoPushTAG, "registerPush " + "onGetNotificationStatus," +
                                ",i:" + code + ",i1:" + status);
                        new  Handler(Looper.getMainLooper()).post(() -> {
                            methodChannel.invokeMethod("onGetNotificationStatus", code == 0 || 1 == code);
                        });
                    }

                    @Override
                    public void onError(int code, String message) {
                        Log.d(OppoPushTAG, "registerPush " + "onError," +
                                 ",i:" + code + ",s:" + message);
                        new  Handler(Looper.getMainLooper()).post(() -> {
                            // Sends the failure to Dart as a map with the keys code and message,
                            // because no pending result is tied to this callback.
                            methodChannel.invokeMethod("onError", new HashMap<String, Object>() {{
                                put("code", code);
                                put("message", message);
                            }});
                        });
                        Log.d (OppoPushTAG, "register failed  code: " + code + "  message: " + message);
                    }
            });

        } else if ("unregisterPush".equals(call.method)) {
            // The unregister request is not awaited: the token is cleared and true is returned at
            // once, whatever the outcome.
            HeytapPushManager.unRegister();
            OppoToken = "";
            result.success(true);
        } else if ("getToken".equals(call.method)) {
            // With no cached token, turns on the notification switch and, when that succeeds,
            // reads the registration ID from the SDK.
            if (TextUtils.isEmpty(OppoToken)) {
                Log.d(OppoPushTAG, "getToken result11111:" + OppoToken);
                HeytapPushManager.enableAppNotificationSwitch(code -> {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (code == 0 || 1 == code) {
                            // For example, code 0 caches and returns getRegisterID().
                            OppoToken = HeytapPushManager.getRegisterID();
                            Log.d(OppoPushTAG, "getToken result2222222,i:" + code + "," + OppoToken);
                            result.success(OppoToken);
                        }else{
                            Log.d(OppoPushTAG, "getToken result333333,i:" + code + "," + OppoToken);
                            // On a failure code, a token that onRegister stored in the meantime is
                            // still returned. Only when it is still empty does the reply become an
                            // error, for example code "3" with an empty message.
                            if (!TextUtils.isEmpty(OppoToken)) {
                                result.success(OppoToken);
                            } else {
                                result.error(code + "", "", null);
                            }
                        }
                    });
                });
            } else {
                Log.d(OppoPushTAG, "getToken result4444444:" + OppoToken);
                result.success(OppoToken);
            }


        } else if ("enablePush".equals(call.method)) {
            // Replies true only for codes 0 or 1.
            HeytapPushManager.enableAppNotificationSwitch(code -> {
                new  Handler(Looper.getMainLooper()).post(() -> {
                    result.success(code == 0 || 1 == code);
                });
            });

        } else if ("disablePush".equals(call.method)) {
            // Replies true only for codes 0 or 1; the cached token is left untouched.
            HeytapPushManager.disableAppNotificationSwitch(code -> {
                new  Handler(Looper.getMainLooper()).post(() -> {
                    result.success(code == 0 || 1 == code);
                });
            });
        } else if ("openSettingsForNotification".equals(call.method)) {
            // Returns true right after issuing the request, without any outcome from the SDK.
            HeytapPushManager.openNotificationSettings();
            result.success(true);
        } else if ("clearNotification".equals(call.method)){
            // Returns true right after issuing the request, without any outcome from the SDK.
            HeytapPushManager.clearNotifications();
            result.success(true);
        } else {
            result.notImplemented();
        }
    }

    @Override
    public void processMessage(Context context, DataMessage message) {
        // Data messages arriving through this class are only logged and are not forwarded to Dart.
        Log.d(OppoPushTAG, message + "");
    }

}
