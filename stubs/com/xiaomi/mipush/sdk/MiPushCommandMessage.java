// Stand-in for Xiaomi push's MiPushCommandMessage: a command's outcome read from the broadcast's extras.
package com.xiaomi.mipush.sdk;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class MiPushCommandMessage {
    private final String command;
    private final List<String> arguments = new ArrayList<>();
    private final long resultCode;

    MiPushCommandMessage(Bundle b) {
        command = b.getString("command");
        resultCode = PushMessageReceiver.num(b, "resultCode");
        String args = b.getString("arguments");
        try {
            JSONArray a = new JSONArray(args == null ? "[]" : args);
            for (int i = 0; i < a.length(); i++) arguments.add(a.getString(i));
        } catch (JSONException e) {
            throw new IllegalArgumentException("arguments is not a JSON list: " + args, e);
        }
    }

    public String getCommand() { return command; }

    public List<String> getCommandArguments() { return arguments; }

    public long getResultCode() { return resultCode; }

    @Override
    public String toString() {
        return "command={" + command + "}, resultCode={" + resultCode + "}, commandArguments={" + arguments + "}";
    }
}
