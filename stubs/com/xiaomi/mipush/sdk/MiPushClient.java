// Stand-in for Xiaomi push's MiPushClient: reg id, aliases and switch kept on the device, outcomes sent as broadcasts.
package com.xiaomi.mipush.sdk;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

public class MiPushClient {
    public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final long INVALID_DATA = 70000003L;

    static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences("mipush", Context.MODE_PRIVATE);
    }

    // Sends a command outcome to the app's PushMessageReceiver.
    private static void report(Context ctx, String command, long code, String... args) {
        ctx.sendBroadcast(new Intent(ACTION).setPackage(ctx.getPackageName())
                .putExtra("type", "command").putExtra("command", command)
                .putExtra("arguments", new JSONArray(List.of(args)).toString()).putExtra("resultCode", code));
    }

    public static void registerPush(Context ctx, String appId, String appKey) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            report(ctx, "register", INVALID_DATA);
            return;
        }
        String id = getRegId(ctx);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs(ctx).edit().putString("regId", id).apply();
        }
        report(ctx, "register", 0, id);
    }

    public static void unregisterPush(Context ctx) {
        prefs(ctx).edit().remove("regId").apply();
        report(ctx, "unregister", 0);
    }

    public static String getRegId(Context ctx) {
        return prefs(ctx).getString("regId", null);
    }

    public static List<String> getAllAlias(Context ctx) {
        return new ArrayList<>(new TreeSet<>(prefs(ctx).getStringSet("alias", Set.of())));
    }

    private static void alias(Context ctx, String alias, boolean add, String command) {
        if (TextUtils.isEmpty(alias)) {
            report(ctx, command, INVALID_DATA, "");
            return;
        }
        Set<String> all = new HashSet<>(getAllAlias(ctx));
        if (add) all.add(alias); else all.remove(alias);
        prefs(ctx).edit().putStringSet("alias", all).apply();
        report(ctx, command, 0, alias);
    }

    public static void setAlias(Context ctx, String alias, String category) {
        alias(ctx, alias, true, "set-alias");
    }

    public static void unsetAlias(Context ctx, String alias, String category) {
        alias(ctx, alias, false, "unset-alias");
    }

    public static void clearNotification(Context ctx, int notifyId) {
        ctx.getSystemService(NotificationManager.class).cancel(notifyId);
    }

    public static void clearNotification(Context ctx) {
        // Cancels every notification of the app, its own included; Xiaomi's client clears only
        // those its push service showed.
        ctx.getSystemService(NotificationManager.class).cancelAll();
    }

    public static void enablePush(Context ctx) {
        prefs(ctx).edit().putBoolean("off", false).apply();
    }

    public static void disablePush(Context ctx) {
        prefs(ctx).edit().putBoolean("off", true).apply();
    }
}
