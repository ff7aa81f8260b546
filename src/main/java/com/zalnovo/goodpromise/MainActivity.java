/*
 * Runs the app's Flutter screen and starts crash reporting when the screen is created. Any extras
 * on the launch intent are passed to the vivo push plugin. The Flutter engine is given speech and
 * four push plugins.
 */
package com.zalnovo.goodpromise;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalnovo.goodpromise.hmsPush.HMSPushPlugin;
import com.zalnovo.goodpromise.mipush.MiPushPlugin;
import com.zalnovo.goodpromise.oppoPush.OppoPushPlugin;
import com.zalnovo.goodpromise.vivoPush.VIVOPushPlugin;
import com.tencent.bugly.crashreport.CrashReport;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

import java.util.HashMap;
import java.util.Set;

public class MainActivity extends FlutterActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrashReport.initCrashReport(getApplicationContext(), "BUGLY_APP_ID", false);

        // Forward the extras of a clicked vivo push notification to the plugin
        Intent intent = getIntent();
        if (null != intent) {
            // Defaults to 0 when the extra is absent, so the forwarded messageId is then 0.
            long msgId = intent.getLongExtra("vivo_push_messageId", 0L);
            HashMap<String, Object> rMap = new HashMap<String, Object>();
            Bundle bundle = intent.getExtras();
            // The plugin is called on any launch whose intent carries extras, not only push
            // clicks; a launch without extras forwards nothing.
            if (bundle != null) {
                Set<String> keySet = bundle.keySet();
                for (String key : keySet) {
                    if (!TextUtils.isEmpty(key)) {
                        // getString yields null for extras whose value is not a String, so such
                        // keys are kept with a null value.
                        rMap.put(key, bundle.getString(key));
                    }

                }
                // Put after the loop, so it replaces any extra also named messageId.
                rMap.put("messageId", msgId);
                VIVOPushPlugin.onNotificationClicked(rMap);
            }

        }

    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        flutterEngine.getPlugins().add(new SpeechToTextPlugin());
        flutterEngine.getPlugins().add(new TextToSpeechPlugin());
        flutterEngine.getPlugins().add(new HMSPushPlugin());
        flutterEngine.getPlugins().add(new MiPushPlugin());
        flutterEngine.getPlugins().add(new OppoPushPlugin());
        flutterEngine.getPlugins().add(new VIVOPushPlugin());
    }
}
