/*
 * Receives data messages from the Heytap push service callback and only writes each message's text
 * to the debug log under a fixed tag.
 */
package com.zalnovo.goodpromise.oppoPush;

import android.content.Context;
import android.util.Log;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService;

public class OppoPushDataMessageService extends CompatibleDataMessageCallbackService {

    private static final String OppoPushServiceTAG = "OppoPushService ";

    @Override
    public void processMessage(Context context, DataMessage message) {
        Log.d(OppoPushServiceTAG, "message: " +  message.toString());
    }

}
