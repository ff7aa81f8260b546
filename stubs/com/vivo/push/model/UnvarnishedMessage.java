// Stand-in for vivo push's UnvarnishedMessage: a transmission (pass-through) message.
package com.vivo.push.model;

import java.util.Map;

public class UnvarnishedMessage {
    private final long msgId;
    private final String message;
    private final int targetType;
    private final String targetContent;
    private final Map<String, String> params;

    public UnvarnishedMessage(long msgId, String message, int targetType, String targetContent, Map<String, String> params) {
        this.msgId = msgId;
        this.message = message;
        this.targetType = targetType;
        this.targetContent = targetContent;
        this.params = params;
    }

    public long getMsgId() {
        return msgId;
    }

    public String getMessage() {
        return message;
    }

    public int getTargetType() {
        return targetType;
    }

    public String getTragetContent() {
        return targetContent;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
