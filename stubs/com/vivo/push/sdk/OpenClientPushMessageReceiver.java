// Stand-in for vivo push's OpenClientPushMessageReceiver: turns com.vivo.pushclient.action.RECEIVE
// broadcasts into onReceiveRegId / onTransmissionMessage by their "type" extra.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UnvarnishedMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class OpenClientPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.vivo.pushclient.action.RECEIVE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("type");
        if ("regId".equals(type)) {
            onReceiveRegId(context, intent.getStringExtra("regId"));
        } else if ("message".equals(type)) {
            Map<String, String> params = new HashMap<>();
            String json = intent.getStringExtra("params");
            if (json != null) {
                try {
                    JSONObject o = new JSONObject(json);
                    for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                        String k = keys.next();
                        params.put(k, o.getString(k));
                    }
                } catch (JSONException e) {
                    throw new IllegalArgumentException("params is not a JSON object: " + json, e);
                }
            }
            onTransmissionMessage(context, new UnvarnishedMessage(intent.getLongExtra("msgId", 0),
                    intent.getStringExtra("message"), (int) intent.getLongExtra("targetType", 0),
                    intent.getStringExtra("targetContent"), params));
        }
    }

    public void onReceiveRegId(Context context, String regId) {
    }

    public void onTransmissionMessage(Context context, UnvarnishedMessage msg) {
    }
}
