// Stand-in for Tencent AAI's engine model types.
package com.tencent.aai.model.type;

public enum EngineModelType {
    EngineModelType16K("16k_zh");

    private final String type;

    EngineModelType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
