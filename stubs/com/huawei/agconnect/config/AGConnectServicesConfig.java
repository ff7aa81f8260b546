// Stand-in for AGConnect's config reader: entries of the app's assets/agconnect-services.json by path.
package com.huawei.agconnect.config;

import android.content.Context;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class AGConnectServicesConfig {
    private final JSONObject json;

    private AGConnectServicesConfig(JSONObject json) {
        this.json = json;
    }

    public static AGConnectServicesConfig fromContext(Context context) {
        try (InputStream in = context.getAssets().open("agconnect-services.json")) {
            return new AGConnectServicesConfig(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // No readable file: every entry is missing.
            return new AGConnectServicesConfig(new JSONObject());
        }
    }

    // path: keys joined by "/", e.g. "client/app_id"
    public String getString(String path) {
        Object value = json;
        for (String key : path.split("/")) {
            value = value instanceof JSONObject object ? object.opt(key) : null;
        }
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }
}
