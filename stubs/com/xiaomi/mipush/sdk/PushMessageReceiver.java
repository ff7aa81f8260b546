// Stand-in for Xiaomi push's PushMessageReceiver: turns the push service's broadcasts into callbacks.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle b = intent.getExtras();
        String type = b == null ? "" : String.valueOf(b.getString("type"));
        if ("command".equals(type)) {
            MiPushCommandMessage m = new MiPushCommandMessage(b);
            if ("register".equals(m.getCommand())) onReceiveRegisterResult(context, m);
            onCommandResult(context, m);
            return;
        }
        // While push is disabled no message is delivered.
        if (MiPushClient.prefs(context).getBoolean("off", false)) return;
        switch (type) {
            case "pass-through" -> onReceivePassThroughMessage(context, new MiPushMessage(b));
            case "arrived" -> onNotificationMessageArrived(context, new MiPushMessage(b));
            case "clicked" -> onNotificationMessageClicked(context, new MiPushMessage(b));
            default -> { }
        }
    }

    static long num(Bundle b, String key) {
        return b.get(key) instanceof Number n ? n.longValue() : 0;
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) { }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) { }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) { }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) { }

    public void onCommandResult(Context context, MiPushCommandMessage message) { }
}
