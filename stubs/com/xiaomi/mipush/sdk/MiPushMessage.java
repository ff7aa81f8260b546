// Stand-in for Xiaomi push's MiPushMessage: a pushed message read from the broadcast's extras.
package com.xiaomi.mipush.sdk;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MiPushMessage {
    private final Bundle b;
    private final Map<String, String> extra;

    MiPushMessage(Bundle b) {
        this.b = b;
        String json = b.getString("extra");
        if (json == null) {
            extra = null;
            return;
        }
        extra = new HashMap<>();
        try {
            JSONObject o = new JSONObject(json);
            for (Iterator<String> k = o.keys(); k.hasNext(); ) {
                String key = k.next();
                extra.put(key, o.getString(key));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("extra is not a JSON map: " + json, e);
        }
    }

    public String getMessageId() { return b.getString("messageId"); }
    public int getPassThrough() { return (int) PushMessageReceiver.num(b, "passThrough"); }
    public int getMessageType() { return (int) PushMessageReceiver.num(b, "messageType"); }
    public String getAlias() { return b.getString("alias"); }
    public String getUserAccount() { return b.getString("userAccount"); }
    public String getTopic() { return b.getString("topic"); }
    public String getContent() { return b.getString("content"); }
    public String getDescription() { return b.getString("description"); }
    public String getTitle() { return b.getString("title"); }
    public boolean isNotified() { return b.getBoolean("isNotified"); }
    public int getNotifyId() { return (int) PushMessageReceiver.num(b, "notifyId"); }
    public int getNotifyType() { return (int) PushMessageReceiver.num(b, "notifyType"); }
    public String getCategory() { return b.getString("category"); }
    public Map<String, String> getExtra() { return extra; }

    @Override
    public String toString() {
        return "messageId={" + getMessageId() + "}, passThrough={" + getPassThrough() + "}, alias={" + getAlias()
                + "}, topic={" + getTopic() + "}, title={" + getTitle() + "}, content={" + getContent()
                + "}, notifyId={" + getNotifyId() + "}, extra={" + extra + "}";
    }
}
