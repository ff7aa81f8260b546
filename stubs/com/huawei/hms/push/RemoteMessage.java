// Stand-in for HMS push's message: its fields are the delivering intent's extras.
package com.huawei.hms.push;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RemoteMessage {
    private final Bundle extras;

    public RemoteMessage(Bundle extras) {
        this.extras = extras;
    }

    public String getData() {
        return extras.getString("data");
    }

    public Map<String, String> getDataOfMap() {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject data = new JSONObject(extras.getString("data", "{}"));
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, data.getString(key));
            }
        } catch (Exception e) {
            // No JSON object: no fields.
        }
        return map;
    }

    public String getCollapseKey() {
        return extras.getString("collapse_key");
    }

    public String getFrom() {
        return extras.getString("from");
    }

    public String getTo() {
        return extras.getString("to");
    }

    public String getMessageId() {
        return extras.getString("message_id");
    }

    public long getSentTime() {
        return extras.getLong("sent_time");
    }

    public String getMessageType() {
        return extras.getString("message_type");
    }

    public int getTtl() {
        return (int) extras.getLong("ttl");
    }

    public String getToken() {
        return extras.getString("token");
    }
}
