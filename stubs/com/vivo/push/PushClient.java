// Stand-in for vivo push's PushClient: keeps the reg id, alias and switch in SharedPreferences
// and delivers a new reg id to the app's OpenClientPushMessageReceiver, in place of vivo's server. Like
// vivo's SDK, it tells listeners the outcome on a thread of its own.
package com.vivo.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.vivo.push.util.VivoPushException;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PushClient {
    private static final int NOT_INITIALIZED = 101, NO_SUCH_ALIAS = 102;
    private static PushClient instance;
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "vivo-push");
        thread.setDaemon(true);
        return thread;
    });
    private final Context ctx;
    private final SharedPreferences prefs;
    private boolean initialized;

    private PushClient(Context ctx) {
        this.ctx = ctx;
        prefs = ctx.getSharedPreferences("vivo_push", Context.MODE_PRIVATE);
    }

    // One client per application: a new application starts uninitialized.
    public static synchronized PushClient getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.ctx != app) {
            instance = new PushClient(app);
        }
        return instance;
    }

    public void initialize() throws VivoPushException {
        Bundle meta;
        try {
            meta = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new VivoPushException(e.toString());
        }
        for (String key : new String[]{"com.vivo.push.app_id", "com.vivo.push.api_key"}) {
            if (meta == null || TextUtils.isEmpty(meta.getString(key))) {
                throw new VivoPushException("missing meta-data " + key);
            }
        }
        initialized = true;
    }

    public void turnOnPush(IPushActionListener listener) {
        if (!initialized) {
            answer(listener, NOT_INITIALIZED);
            return;
        }
        String regId = getRegId();
        boolean isNew = regId == null;
        if (isNew) {
            regId = UUID.randomUUID().toString().replace("-", "");
        }
        prefs.edit().putString("regId", regId).putBoolean("on", true).apply();
        answer(listener, 0);
        if (isNew) {
            ctx.sendBroadcast(new Intent(OpenClientPushMessageReceiver.ACTION).setPackage(ctx.getPackageName())
                    .putExtra("type", "regId").putExtra("regId", regId));
        }
    }

    public void turnOffPush(IPushActionListener listener) {
        prefs.edit().putBoolean("on", false).apply();
        answer(listener, 0);
    }

    public String getRegId() {
        return prefs.getString("regId", null);
    }

    public String getAlias() {
        return prefs.getString("alias", null);
    }

    public void bindAlias(String alias, IPushActionListener listener) {
        prefs.edit().putString("alias", alias).apply();
        answer(listener, 0);
    }

    public void unBindAlias(String alias, IPushActionListener listener) {
        if (alias.equals(getAlias())) {
            prefs.edit().remove("alias").apply();
            answer(listener, 0);
        } else {
            answer(listener, NO_SUCH_ALIAS);
        }
    }

    private static void answer(IPushActionListener listener, int state) {
        worker.execute(() -> listener.onStateChanged(state));
    }
}
