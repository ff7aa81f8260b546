// Stand-in for Tencent AAI's recognition template: engine model type and result type.
package com.tencent.aai.model.type;

public record AudioRecognizeTemplate(String engineModelType, int resType) {
}
