// Stand-in for the Heytap (OPPO) push SDK's HeytapPushManager: register ID, switch and notification helpers, kept on the device.
package com.heytap.msp.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.heytap.msp.push.callback.ICallBackResultService;
import com.heytap.msp.push.callback.ISwitchCallback;

import java.util.UUID;

public class HeytapPushManager {

    private static final String ID = "registerID";
    private static Context app;
    private static ICallBackResultService callback;

    public static void init(Context ctx, boolean debug) {
        Context a = ctx.getApplicationContext();
        if (a != app) {
            callback = null; // a new app starts with no registration callback
        }
        app = a;
    }

    public static boolean isSupportPush(Context ctx) {
        // This is true only after init with the same app; the real call checks whether the device
        // supports Heytap push.
        return app != null && app == ctx.getApplicationContext();
    }

    public static void register(Context ctx, String appKey, String appSecret, ICallBackResultService cb) {
        callback = cb;
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            cb.onError(-2, "appKey and appSecret must not be empty");
            cb.onRegister(-2, "");
            return;
        }
        SharedPreferences p = prefs(ctx);
        String id = p.getString(ID, "");
        if (id.isEmpty()) {
            // The ID is made here and onRegister runs at once; the real SDK gets the ID from the
            // Heytap push server and reports it later.
            id = UUID.randomUUID().toString().replace("-", "");
            p.edit().putString(ID, id).apply();
        }
        cb.onRegister(0, id);
    }

    public static void unRegister() {
        if (app != null) {
            prefs(app).edit().remove(ID).apply();
        }
        if (callback != null) {
            callback.onUnRegister(0);
        }
    }

    public static String getRegisterID() {
        return app == null ? "" : prefs(app).getString(ID, "");
    }

    public static void enableAppNotificationSwitch(ISwitchCallback cb) {
        setSwitch(true, cb);
    }

    public static void disableAppNotificationSwitch(ISwitchCallback cb) {
        setSwitch(false, cb);
    }

    // The device shows its own permission prompt; nothing is shown here.
    public static void requestNotificationPermission() {
    }

    public static void openNotificationSettings() {
        app.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, app.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void clearNotifications() {
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    private static void setSwitch(boolean on, ISwitchCallback cb) {
        if (app == null) {
            cb.onSwitch(-1); // init has not run
            return;
        }
        prefs(app).edit().putBoolean("switch", on).apply();
        cb.onSwitch(0);
    }

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences("heytap_push", Context.MODE_PRIVATE);
    }
}
