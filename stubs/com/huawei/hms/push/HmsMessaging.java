// Stand-in for HMS push's messaging switch: kept in the app's SharedPreferences.
package com.huawei.hms.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.tasks.Task;

public class HmsMessaging {
    private final SharedPreferences prefs;

    private HmsMessaging(Context context) {
        prefs = context.getSharedPreferences("hms_push", Context.MODE_PRIVATE);
    }

    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging(context);
    }

    public Task turnOnPush() {
        return setPush(true);
    }

    public Task turnOffPush() {
        return setPush(false);
    }

    private Task setPush(boolean on) {
        boolean saved = prefs.edit().putBoolean("push_on", on).commit();
        // The task comes back already finished; the real one completes later.
        return new Task(saved ? null : new ApiException(500, "push switch not saved"));
    }
}
