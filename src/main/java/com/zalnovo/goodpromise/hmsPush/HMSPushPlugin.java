/*
 * Bridges Huawei push to Flutter over one method channel. Dart calls arrive in onMethodCall, which
 * answers with the notification status, a cached or freshly fetched token, or the outcome of
 * switching push on or off. The push-service callbacks send new tokens and message data back to
 * Dart. Token fetch and deletion make blocking HMS calls on a new thread and then post their
 * replies to the main looper, where channel replies and invokeMethod calls are made.
 * onAttachedToEngine must run before any call that reads the binding, and token errors clear the
 * cached token so the next getToken asks HMS again.
 */
package com.zalnovo.goodpromise.hmsPush;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.HmsMessaging;
import com.huawei.hms.push.RemoteMessage;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * This class is both the Flutter plugin and the HMS message service. The binding, channel and token
 * are static so that the service instance created by the push system shares them with the plugin
 * instance.
 */
public class HMSPushPlugin extends HmsMessageService implements FlutterPlugin, MethodChannel.MethodCallHandler {
    private static final String HMSPushTAG = "HMSPushPlugin";
    private static final String HMSPushMethodChannel = "com.goodPromise.hmsPush.methodChannel";
    /**
     * Supplies the Context for every HMS and notification call; onAttachedToEngine sets it and
     * onDetachedFromEngine sets it back to null.
     */
    private static FlutterPlugin.FlutterPluginBinding binding = null;
    private static MethodChannel methodChannel;
    /**
     * Last known token, or an empty string when there is none. getToken answers from it without
     * asking HMS; onNewToken, token fetch, deletion and token errors all write it.
     */
    private static String HmsToken = "";
    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        binding = flutterPluginBinding;
        // Method calls go to this new instance. The HmsToken cache that onMethodCall reads is
        // static, so a token that the service instance receives reaches it too.
        HMSPushPlugin instance = new HMSPushPlugin();
        methodChannel = new MethodChannel(binding.getBinaryMessenger(), HMSPushMethodChannel);
        methodChannel.setMethodCallHandler(instance);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        binding = null;
        // Only the handler is removed; the static channel reference is kept.
        methodChannel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        Log.d(HMSPushTAG, "onMethodCall  method: " + call.method + "  arguments: " + call.arguments);
        if ("isNotificationEnabled".equals(call.method)) {
            // Reads the system's app-level notification switch, not HMS state, and answers at once
            // on the calling thread.
            boolean isEnable = NotificationManagerCompat.from(binding.getApplicationContext()).areNotificationsEnabled();
            result.success(isEnable);
        } else if ("getToken".equals(call.method)) {
            // A cached non-empty token answers at once; otherwise getToken(result) asks HMS on a
            // worker thread and answers later.
            if (!TextUtils.isEmpty(HmsToken)) {
                result.success(HmsToken);
            } else {
                getToken(result);
            }
        } else if ("deleteToken".equals(call.method)) {
            deleteToken(result);
        } else if ("enablePush".equals(call.method)) {
            // turnOnPush completes asynchronously. The listener logs the outcome and then posts
            // task.isSuccessful() to the main looper, so Dart gets true or false and never an
            // error reply.
            HmsMessaging.getInstance(binding.getApplicationContext()).turnOnPush().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    Log.i(HMSPushTAG, "turnOnPush Complete");
                } else {
                    Log.e(HMSPushTAG, "turnOnPush failed: ret=" + task.getException().getMessage());
                }
                new Handler(Looper.getMainLooper()).post(()-> {
                    result.success(task.isSuccessful());
                });
            });
        } else if ("disablePush".equals(call.method)) {
            // Same pattern as enablePush, with turnOffPush.
            HmsMessaging.getInstance(binding.getApplicationContext()).turnOffPush().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    Log.i(HMSPushTAG, "turnOffPush Complete");
                } else {
                    Log.e(HMSPushTAG, "turnOffPush failed: ret=" + task.getException().getMessage());
                }
                new Handler(Looper.getMainLooper()).post(()-> {
                    result.success(task.isSuccessful());
                });
            });
        } else {
            result.notImplemented();
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.i(HMSPushTAG, "onNewToken:" + token);
        // Nothing is cached or sent for an empty token, or before onAttachedToEngine has created
        // the channel; a later getToken call then fetches from HMS.
        if (!TextUtils.isEmpty(token) && methodChannel != null) {
            HmsToken = token;
            // Pushes the token to Dart on the main thread as a 'getToken' call, the same method
            // name Dart uses for requests.
            new Handler(Looper.getMainLooper()).post(()->{
                methodChannel.invokeMethod("getToken", token);
            });
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.i(HMSPushTAG, "onMessageReceived: " + message);
        // 判断消息是否为空
        if (message == null) {
            Log.e(HMSPushTAG, "Received message entity is null!");
            return;
        }
        // getCollapseKey() 获取消息折叠key
        // getData() 获取消息内容
        // getFrom() 获取消息发起方
        // getTo() 获取消息接收方
        // getMessageId() 获取消息id
        // getSendTime() 获取消息发送時間
        // getDataOfMap() 获取消息附加字段
        // getTtl() 获取消息存活時間
        // getToken() 获取消息token

        Log.i(HMSPushTAG, "getCollapseKey: " + message.getCollapseKey()
                + "\n getData: " + message.getData()
                + "\n getFrom: " + message.getFrom()
                + "\n getTo: " + message.getTo()
                + "\n getMessageId: " + message.getMessageId()
                + "\n getSendTime: " + message.getSentTime()
                + "\n getDataMap: " + message.getDataOfMap()
                + "\n getMessageType: " + message.getMessageType()
                + "\n getTtl: " + message.getTtl()
                + "\n getToken: " + message.getToken()
        );
        // Only the data map reaches Dart; the other fields above are only logged.
        if (methodChannel != null) {
            new Handler(Looper.getMainLooper()).post(()-> {
                methodChannel.invokeMethod("onMessageReceived", message.getDataOfMap());
            });
        }
    }

    @Override
    public void onTokenError(Exception e) {
        super.onTokenError(e);
        Log.d(HMSPushTAG, "获取华为token失败: " + e.toString());
        // Clearing the cache makes the next getToken from Dart call HMS instead of replaying the
        // old token.
        removeToken();
    }

    @Override
    public void onTokenError(Exception exception, Bundle bundle) {
        super.onTokenError(exception, bundle);
        Log.d(HMSPushTAG, "获取华为token失败: " + exception.toString() + "   bundle: " + bundle.toString());
        removeToken();
    }

    private void removeToken() {
        HmsToken = "";
    }

    /**
     * mResult may be null. In that case a non-empty token is sent to Dart as a 'getToken' call
     * instead of a reply, and a failure is only logged.
     */
    private void getToken(MethodChannel.Result mResult) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // read from agconnect-services.json
                    String appId =  AGConnectServicesConfig.fromContext(binding.getApplicationContext()).getString("client/app_id");
                    HmsToken = HmsInstanceId.getInstance(binding.getApplicationContext()).getToken(appId, "HCM");
                    Log.i(HMSPushTAG, "get HMS push token:" + HmsToken);
                    // An empty token (it then arrives later through onNewToken) is answered as
                    // it is.
                    if(!TextUtils.isEmpty(HmsToken) || mResult != null) {
                        new Handler(Looper.getMainLooper()).post(()-> {
                            if (mResult != null) {
                                mResult.success(HmsToken);
                            } else if(methodChannel != null){
                                methodChannel.invokeMethod("getToken", HmsToken);
                            }
                        });
                    }
                } catch (ApiException e) {
                    // Whether the error reply is posted depends on methodChannel being set, not
                    // only on mResult; the log line below runs in either case.
                    if(methodChannel != null) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            Log.d(HMSPushTAG, "code: " + e.getStatusCode() + "    message: " + e.getMessage());
                            if (mResult != null)
                                mResult.error(e.getStatusCode() + "", e.getMessage(), null);
                        });
                    }
                    Log.d(HMSPushTAG, "获取华为推送Token异常: code: " + e.getStatusCode() + "   message: " + e.getMessage());
                }
            }
        }.start();
    }

    private void deleteToken(MethodChannel.Result mResult) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // read from agconnect-services.json
                    String appId =  AGConnectServicesConfig.fromContext(binding.getApplicationContext()).getString("client/app_id");
                    // deleteToken blocks, hence the worker thread. The cache is emptied only after
                    // HMS accepts the deletion, so a failure keeps the old token.
                    HmsInstanceId.getInstance(binding.getApplicationContext()).deleteToken(appId, "HCM");
                    HmsToken = "";
                    Log.i(HMSPushTAG, "delete HMS push token success.");
                    // A waiting result gets true; with no result, Dart is told through a
                    // 'deleteToken' call instead.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (mResult!=null) {
                            mResult.success(true);
                        }else if(methodChannel != null){
                            methodChannel.invokeMethod("deleteToken", true);
                        }
                    });
                } catch (ApiException e) {
                    // A failure reaches Dart only as an error on a waiting result, with the HMS
                    // status code turned into the string error code.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (mResult != null) {
                            mResult.error(e.getStatusCode() + "", e.getMessage(), null);
                        }
                    });
                    Log.d(HMSPushTAG, "删除华为推送Token异常: code: " + e.getStatusCode() + "   message: " + e.getMessage());
                }
            }
        }.start();
    }

}
