// Stand-in for the Heytap (OPPO) push SDK's DataMessage: a data message read from the delivering intent's extras.
package com.heytap.msp.push.mode;

import android.content.Intent;

public class DataMessage {

    private final String messageID;
    private final String taskID;
    private final String appPackage;
    private final String title;
    private final String content;
    private final long notifyID;

    public DataMessage(Intent intent) {
        messageID = intent.getStringExtra("messageID");
        taskID = intent.getStringExtra("taskID");
        appPackage = intent.getStringExtra("appPackage");
        title = intent.getStringExtra("title");
        content = intent.getStringExtra("content");
        notifyID = intent.getLongExtra("notifyID", 0);
    }

    @Override
    public String toString() {
        return "DataMessage{messageID=" + messageID + ", taskID=" + taskID + ", appPackage=" + appPackage
                + ", title=" + title + ", content=" + content + ", notifyID=" + notifyID + "}";
    }
}
