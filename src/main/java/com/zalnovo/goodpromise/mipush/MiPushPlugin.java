/*
 * Bridges Xiaomi push to Flutter through a shared static channel. Dart calls to onMethodCall post
 * each MiPushClient operation to the main looper and answer there. The receiver callbacks turn
 * incoming messages and command outcomes into maps or booleans and send them back to Dart.
 * Registration happens in two steps: registerPush answers true at once, and the registration id
 * arrives later from onCommandResult or onReceiveRegisterResult as a 'getToken' call, which also
 * caches it in MiToken. The binding must be attached before any method call, and callbacks that
 * arrive while no channel exists are dropped by invokeMethod.
 */
package com.zalnovo.goodpromise.mipush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;

public class MiPushPlugin extends PushMessageReceiver  implements FlutterPlugin, MethodChannel.MethodCallHandler {
    private static final String MiPushMethodChannel = "com.zalnovo.goodPromise/miPush";
    private static final String MIPushTAG = "MiPushPlugin";
    /**
     * Supplies the Context for every branch of onMethodCall; it is set on attach and cleared on
     * detach.
     */
    private static FlutterPlugin.FlutterPluginBinding binding = null;
    /**
     * Created on attach and shared with the receiver instances that Android creates for the push
     * callbacks; those instances reach Dart only through it.
     */
    private static MethodChannel _methodChannel;
    /**
     * App id and key handed to MiPushClient.registerPush.
     */
    private static final String MIAppID = "YOUR_MI_APP_ID";
    private static final String MIAppKey = "YOUR_MI_APP_KEY";
    /**
     * Cached registration id. It stays null until a successful register result or a getToken
     * lookup sets it, and unregisterPush resets it to null.
     */
    private static String MiToken;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        binding = flutterPluginBinding;
        MiPushPlugin instance = new MiPushPlugin();
        _methodChannel = new MethodChannel(binding.getBinaryMessenger(), MiPushMethodChannel);
        _methodChannel.setMethodCallHandler(instance);
    }
    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        // Only the binding is cleared; the channel and its handler stay in place.
        binding = null;
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        Log.d(MIPushTAG, "onMethodCall  method: " + call.method + "  arguments: " + call.arguments);
        // Each branch posts its work and its reply to the main looper, so the reply comes on the
        // main thread whichever thread delivered the call.
        Handler handler = new Handler(Looper.getMainLooper());
        if ("isNotificationEnabled".equals(call.method)) {
            handler.post(()-> {
                boolean isEnable = NotificationManagerCompat.from(binding.getApplicationContext()).areNotificationsEnabled();
                result.success(isEnable);
            });
        } else if ("registerPush".equals(call.method)) {
            handler.post(()-> {
                // The reply only confirms that registration has started; the registration id comes
                // later through the command callbacks as a 'getToken' call.
                MiPushClient.registerPush(binding.getApplicationContext(), MIAppID,MIAppKey);
                result.success(true);
            });

        } else if ("unregisterPush".equals(call.method)) {
            handler.post(()-> {
                MiPushClient.unregisterPush(binding.getApplicationContext());
                // Clearing the cache makes the next getToken ask MiPushClient again.
                MiToken = null;
                result.success(true);
            });
        } else if ("getToken".equals(call.method)) {
            // With no cached id, getRegId is read, stored in MiToken and returned. An empty value
            // stored this way is looked up again next time, because this emptiness check runs on
            // every call.
            if(TextUtils.isEmpty(MiToken)) {
                handler.post(()-> {
                    result.success(MiToken = MiPushClient.getRegId(binding.getApplicationContext()));
                });

            } else {
                handler.post(()-> {
                    result.success(MiToken);
                });
            }
        } else if ("getAlias".equals(call.method)) {
            handler.post(()-> {
                result.success(MiPushClient.getAllAlias(binding.getApplicationContext()));
            });
        }else if ("setAlias".equals(call.method)) {
            handler.post(()-> {
                // The argument is the alias string itself. The true reply only means the request
                // was made; the outcome arrives later as a 'setAlias' call from the command
                // callbacks.
                if (call.arguments!=null && !TextUtils.isEmpty(call.arguments.toString())) {
                    String alias = ((String)call.arguments);
                    MiPushClient.setAlias(binding.getApplicationContext(), alias, null);
                    result.success(true);
                }else {
                    result.error("empty arguments", "setAlias need a String type argument alias", null);
                }
            });
        } else if ("deleteAlias".equals(call.method)) {
            handler.post(()->{
                // The same rules apply as for setAlias; the outcome arrives later as a
                // 'deleteAlias' call.
                if (call.arguments != null && !TextUtils.isEmpty(call.arguments.toString())){
                    String alias = ((String)call.arguments);
                    MiPushClient.unsetAlias(binding.getApplicationContext(), alias, null);
                    result.success(true);
                }else {
                    result.error("empty arguments", "deleteAlias need a String type argument alias", null);
                }
            });
        } else if ("clearNotification".equals(call.method)) {
            handler.post(()-> {
                // An Integer argument clears the notification with that id; any other argument,
                // including null, uses the overload that takes no id.
                if (call.arguments instanceof Integer) {
                    int notifyId = (int) call.arguments;
                    MiPushClient.clearNotification(binding.getApplicationContext(), notifyId);
                }else {
                    MiPushClient.clearNotification(binding.getApplicationContext());
                }
                result.success(true);
            });
        } else if ("enablePush".equals(call.method)) {
            handler.post(()-> {
                // Answers true without waiting for any outcome from the push service; disablePush
                // below does the same.
                MiPushClient.enablePush(binding.getApplicationContext());
                result.success(true);
            });
        } else if ("disablePush".equals(call.method)) {
            handler.post(()-> {
                MiPushClient.disablePush(binding.getApplicationContext());
                result.success(true);
            });
        } else {
            result.notImplemented();
        }
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        System.out.println("收到小米透传消息: " + miPushMessage.toString());
        // A pass-through message is sent to Dart as the map from getMapWithMessage under its own
        // method name; the two callbacks below do the same.
        HashMap<String, Object> map = getMapWithMessage(miPushMessage);
        invokeMethod("onReceivePassThroughMessage", map);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        System.out.println("用户点击小米通知栏消息: " + miPushMessage.toString());
        HashMap<String, Object> map = getMapWithMessage(miPushMessage);
        invokeMethod("onNotificationMessageClicked", map);
    }

    /**
     * 收到小米通知栏消息
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        System.out.println("收到小米通知栏消息: " + miPushMessage.toString());
        HashMap<String, Object> map = getMapWithMessage(miPushMessage);
        invokeMethod("onNotificationMessageArrived", map);
    }

    /**
     * 收到设置小米推送各种指令结果
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        System.out.println("收到设置小米推送各种指令结果: " + miPushCommandMessage.toString());
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        // First command argument, or null when the list is missing or empty. For a successful
        // register it is stored as the registration id.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        boolean isSuccess = true;
        // Any nonzero result code counts as failure.
        if (miPushCommandMessage.getResultCode() != 0L) {
            isSuccess = false;
        }
        HashMap<String, Object> map = new HashMap<>();
        if (!isSuccess) {
            // On failure the map holds the raw code plus a description. The four codes checked
            // below each get a fixed text, and every other nonzero code gets an empty one; for
            // example, code 70000004 yields errorCode 70000004 with its matching text.
            map.put("errorCode", miPushCommandMessage.getResultCode());
            String description = "";
            if(miPushCommandMessage.getResultCode() == 70000001L){
                description = "服务不可用";
            }else if(miPushCommandMessage.getResultCode() == 70000004L){
                description = "网络错误";
            }else if(miPushCommandMessage.getResultCode() == 70000002L){
                description = "权限有误";
            }else if(miPushCommandMessage.getResultCode() == 70000003L){
                description = "无效的数据";
            }
            map.put("description", description);
        }
        // A successful register caches cmdArg1 and sends it as a 'getToken' call. A failed one
        // sends the error map under the same name, so Dart receives either a String or a map.
        if ("register".equals(command)) {
            if (isSuccess) {
                MiToken = cmdArg1;
                invokeMethod("getToken", cmdArg1);
            } else {
                invokeMethod("getToken", map);
            }
        } else if ("unregister".equals(command)) {
            // Unregister, alias and alias-removal outcomes are sent as booleans; any other command
            // is ignored.
            invokeMethod("unRegisterPushToken", isSuccess);
        } else if ("set-alias".equals(command)) {
            invokeMethod("setAlias", isSuccess);
        } else if ("unset-alias".equals(command)) {
            invokeMethod("deleteAlias", isSuccess);
        }
    }

    /**
     * 收到注册小米推送结果
     */
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        System.out.println("收到注册小米推送结果: " + miPushCommandMessage.toString());
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        boolean isSuccess = true;
        if (miPushCommandMessage.getResultCode() != 0L) {
            isSuccess = false;
        }
        HashMap<String, Object> map = new HashMap<>();
        if (!isSuccess) {
            map.put("errorCode", miPushCommandMessage.getResultCode());
            String description = "";
            if(miPushCommandMessage.getResultCode() == 70000001L){
                description = "服务不可用";
            }else if(miPushCommandMessage.getResultCode() == 70000004L){
                description = "网络错误";
            }else if(miPushCommandMessage.getResultCode() == 70000002L){
                description = "权限有误";
            }else if(miPushCommandMessage.getResultCode() == 70000003L){
                description = "无效的数据";
            }
            map.put("description", description);

        }
        // Handles the same commands with the same mapping as onCommandResult. The one difference
        // is that a finished unregister is reported as 'unregisterPush' rather than
        // 'unRegisterPushToken'.
        if ("register".equals(command)) {
            if (isSuccess) {
                MiToken = cmdArg1;
                invokeMethod("getToken", cmdArg1);
            } else {
                invokeMethod("getToken", map);
            }
        } else if ("unregister".equals(command)) {
            invokeMethod("unregisterPush", isSuccess);
        } else if ("set-alias".equals(command)) {
            invokeMethod("setAlias", isSuccess);
        } else if ("unset-alias".equals(command)) {
            invokeMethod("deleteAlias", isSuccess);
        }
    }

    /**
     * Sends to Dart. Dropped while no engine has attached the plugin, as when the push service
     * started the process.
     */
    private static void invokeMethod(String method, Object arguments) {
        if (_methodChannel != null) {
            _methodChannel.invokeMethod(method, arguments);
        }
    }

    /**
     * Builds the map that Dart receives for every message callback. Id, pass-through flag, type,
     * content, notified flag, notify id and notify type are always put; alias, user account,
     * topic, description, title and category are added only when non-empty, and extra only when
     * non-null.
     */
    private static HashMap<String, Object> getMapWithMessage(MiPushMessage miPushMessage) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("messageId", miPushMessage.getMessageId());
        map.put("passThrough", miPushMessage.getPassThrough());
        map.put("messageType", miPushMessage.getMessageType());
        if(!TextUtils.isEmpty(miPushMessage.getAlias())) {
            map.put("alias", miPushMessage.getAlias());
        }
        if(!TextUtils.isEmpty(miPushMessage.getUserAccount())){
            map.put("user_account", miPushMessage.getUserAccount());
        }
        if(!TextUtils.isEmpty(miPushMessage.getTopic())){
            map.put("topic", miPushMessage.getTopic());
        }
        map.put("content", miPushMessage.getContent());
        if(!TextUtils.isEmpty(miPushMessage.getDescription())) {
            map.put("description", miPushMessage.getDescription());
        }
        if(!TextUtils.isEmpty(miPushMessage.getTitle())){
            map.put("title", miPushMessage.getTitle());
        }
        map.put("isNotified", miPushMessage.isNotified());
        map.put("notifyId", miPushMessage.getNotifyId());
        map.put("notifyType", miPushMessage.getNotifyType());
        if(!TextUtils.isEmpty(miPushMessage.getCategory())) {
            map.put("category", miPushMessage.getCategory());
        }
        if(miPushMessage.getExtra() != null) {
            map.put("extra", miPushMessage.getExtra());
        }
        return map;
    }
}
