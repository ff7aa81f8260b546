// Stand-in for HMS push's message service: each push-service intent becomes one callback.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.huawei.hms.common.ApiException;

public class HmsMessageService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // Extra "type": "new_token", "message" or "token_error" (with "code", "error").
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            switch (extras.getString("type", "")) {
                case "new_token" -> onNewToken(extras.getString("token"));
                case "message" -> onMessageReceived(new RemoteMessage(extras));
                case "token_error" -> {
                    Exception e = new ApiException((int) extras.getLong("code"), extras.getString("error"));
                    // Any further extras go along as the error's bundle.
                    Bundle rest = new Bundle(extras);
                    rest.remove("type");
                    rest.remove("code");
                    rest.remove("error");
                    if (rest.isEmpty()) {
                        onTokenError(e);
                    } else {
                        onTokenError(e, rest);
                    }
                }
            }
        }
        return START_NOT_STICKY;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onTokenError(Exception e) {
    }

    public void onTokenError(Exception e, Bundle bundle) {
    }
}
