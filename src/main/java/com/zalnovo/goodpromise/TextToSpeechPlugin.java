/*
 * Bridges a Flutter app to the Tencent Cloud long-text speech synthesizer: Dart calls arrive on a
 * method channel and are dispatched by onMethodCall, while playback progress flows back to Dart as
 * events on an event channel. initTextToSpeech creates one controller per plugin instance and
 * applies default voice settings. Later attribute, speak, pause, resume and stop calls all act on
 * that shared controller, so initialization has to come first. Each engine callback reposts its
 * work to the main looper before using the event sink or the pending result, and events are
 * dropped whenever no Dart listener is attached.
 */
package com.zalnovo.goodpromise;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.qcloudtts.LongTextTTS.LongTextTtsController;
import com.tencent.qcloudtts.VoiceLanguage;
import com.tencent.qcloudtts.VoiceSpeed;
import com.tencent.qcloudtts.VoiceType;
import com.tencent.qcloudtts.VoiceVolume;
import com.tencent.qcloudtts.callback.QCloudPlayerCallback;
import com.tencent.qcloudtts.callback.TtsExceptionHandler;
import com.tencent.qcloudtts.exception.TtsNotInitializedException;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class TextToSpeechPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, EventChannel.StreamHandler {
    /**
     * Must equal the channel name used on the Dart side, or calls never reach onMethodCall; the
     * event channel name below follows the same rule.
     */
    private static final String TextToSpeechMethodChannel = "com.goodPromise.textToSpeech.methodChannel";
    private static final String TextToSpeechEventChannel = "com.goodPromise.textToSpeech.eventChannel";

    /**
     * Each instance holds the channels and the binding of the engine it is attached to.
     */
    private FlutterPlugin.FlutterPluginBinding binding;
    private MethodChannel methodChannel;
    private EventChannel eventChannel;
    /**
     * Set by onListen and cleared by onCancel and onDetachedFromEngine; every send checks it for
     * null, so events raised with no listener are silently skipped.
     */
    private EventChannel.EventSink _eventSink;

    private final String TtsTAG = "TextToSpeechPlugin";
    /**
     * Null until initTextToSpeech runs; isTTSInit reports exactly whether this field is non-null.
     */
    LongTextTtsController mTtsController;

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        // Kept because initialization later needs the application context from this binding.
        binding = flutterPluginBinding;
        methodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), TextToSpeechMethodChannel);
        methodChannel.setMethodCallHandler(this);
        eventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), TextToSpeechEventChannel);
        eventChannel.setStreamHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Clearing both handlers stops the engine from routing messages to this instance; nulling
        // the controller after stopping it makes isTTSInit report false and lets a later attach
        // build a fresh one.
        this.binding = null;
        methodChannel.setMethodCallHandler(null);
        eventChannel.setStreamHandler(null);
        this._eventSink = null;
        if (mTtsController != null) {
            mTtsController.stop();
            mTtsController = null;
        }
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if ("isTTSInit".equals(call.method)) {
            // Reports only that a controller object exists, not that its credentials were
            // accepted.
            result.success(mTtsController != null);
        } else if ("initTextToSpeech".equals(call.method)) {
            if (call.arguments != null) {
                // Arguments are expected as a map; appId goes through toString and parseInt, so a
                // Dart int 42 and a string "42" both become 42, which is then widened to long by
                // initialization.
                HashMap<String, Object> argsMap = (HashMap<String, Object>) call.arguments;
                // 只记录参数名，不记录密钥
                Log.d(TtsTAG, argsMap.keySet().toString());
                String appId = argsMap.get("appId").toString();
                String secretId = (String) argsMap.get("secretId");
                String secretKey = (String) argsMap.get("secretKey");
                // initialization answers true whenever it runs, including when a controller
                // already existed.
                result.success(initialization(Integer.parseInt(appId), secretId, secretKey));
            } else {
                result.error("empty arguments", "初始化腾讯云语音识别需要提供相关参数", null);
            }
        } else if ("setTtsAttribute".equals(call.method)) {
            HashMap<String, Object> argsMap = (HashMap<String, Object>) call.arguments;
            // A missing key falls back to 0, and each value must parse as an integer.
            // setTtsAttribute ignores numbers that match no enum constant, so 0 changes a setting
            // only if that enum has a constant numbered 0.
            int speed = Integer.parseInt((argsMap.get("speed") == null ? 0 : argsMap.get("speed")).toString());
            int language = Integer.parseInt((argsMap.get("language") == null ? 0 : argsMap.get("language")).toString());
            int voiceType = Integer.parseInt((argsMap.get("voiceType") == null ? 0 : argsMap.get("voiceType")).toString());
            int volume = Integer.parseInt((argsMap.get("volume") == null ? 0 : argsMap.get("volume")).toString());
            // Arguments are passed in the method's own order of speed, voiceType, language,
            // volume, not the order the map keys were read.
            setTtsAttribute(speed, voiceType, language, volume);
            result.success(true);
        } else if ("startSpeak".equals(call.method)) {
            // The arguments are the raw text string; the result is handed on and answered later by
            // startSpeak instead of here.
            String text = (String) call.arguments;
            startSpeak(text, result);
        } else if ("pauseSpeak".equals(call.method)) {
            // pause, resume and stop answer true at once; the actual state change reaches Dart
            // through the event stream.
            pauseSpeak();
            result.success(true);
        } else if ("resumeSpeak".equals(call.method)) {
            resumeSpeak();
            result.success(true);
        } else if ("stopSpeak".equals(call.method)) {
            stopSpeak();
            result.success(true);
        } else {
            result.notImplemented();
        }
    }

    @Override
    public void onListen(Object o, EventChannel.EventSink eventSink) {
        this._eventSink = eventSink;
    }

    @Override
    public void onCancel(Object o) {
        this._eventSink = null;
    }

    // 初始化文本语音引擎
    private boolean initialization(long appId, String secretId, String secretKey) {
        // A repeat call keeps the existing controller and its credentials; new credentials take
        // effect only after detach clears the field.
        if (mTtsController == null) {
            mTtsController = new LongTextTtsController();
            mTtsController.init(binding.getApplicationContext(), appId, secretId, secretKey);
            // Defaults come from the same enums setTtsAttribute checks against, so all four pass
            // its lookups and are applied.
            setTtsAttribute(VoiceSpeed.VOICE_SPEED_SLOWDOWN.getNum(), VoiceType.VOICE_TYPE_Zhi_Ling.getNum(), VoiceLanguage.VOICE_LANGUAGE_CHINESE.getNum(), VoiceVolume.VOICE_VOLUME_EIGHT.getNum());
        }
        return true;
    }

    // 配置语音合成属性
    private void setTtsAttribute(int speed, int voiceType, int language, int volume) {
        // Each of the four settings is matched against its enum's getNum values. A number matching
        // none is skipped and the previous setting stays; for example, a speed of 99 changes
        // nothing unless some VoiceSpeed constant has that number.
        boolean isExist = false;
        for (int i = 0; i < VoiceSpeed.values().length; i++) {
            if (speed == VoiceSpeed.values()[i].getNum()) {
                isExist = true;
                break;
            }
        }
        if (isExist) {
            mTtsController.setVoiceSpeed(speed);
        }

        isExist = false;
        for (int i = 0; i < VoiceType.values().length; i++) {
            if (voiceType == VoiceType.values()[i].getNum()) {
                isExist = true;
                break;
            }
        }
        if (isExist) {
            mTtsController.setVoiceType(voiceType);
        }

        isExist = false;
        for (int i = 0; i < VoiceLanguage.values().length; i++) {
            if (language == VoiceLanguage.values()[i].getNum()) {
                isExist = true;
                break;
            }
        }
        if (isExist) {
            mTtsController.setVoiceLanguage(language);
        }

        isExist = false;
        for (int i = 0; i < VoiceVolume.values().length; i++) {
            if (volume == VoiceVolume.values()[i].getNum()) {
                isExist = true;
                break;
            }
        }
        if (isExist) {
            mTtsController.setVoiceVolume(volume);
        }
    }

    // 开始语音合成
    private void startSpeak(String text, MethodChannel.Result result) {
        // Null or empty text answers false immediately without touching the engine.
        if (!(text == null || text.isEmpty())) {
            // startSpeak is answered once: by the first exception or by the end of playback.
            AtomicBoolean answered = new AtomicBoolean();
            // Errors are sent as a map event named onRequestException carrying the engine's
            // message, then the pending call is answered false if nothing has answered it yet.
            TtsExceptionHandler handler = e -> {
                Log.e(TtsTAG, "语音合成异常: " + e.toString());
                // The sink and result are used only from the main thread, so the work is posted to
                // the main looper.
                new Handler(Looper.getMainLooper()).post(() -> {
                    HashMap<String, Object> parameters = new HashMap<>();
                    parameters.put("name", "onRequestException");
                    parameters.put("error", e.getErrMsg());
                    if (_eventSink != null) {
                        _eventSink.success(parameters);
                    }
                    if (answered.compareAndSet(false, true)) {
                        result.success(false);
                    }
                });
            };
            // Each callback logs and forwards to Dart: pure state changes go out as plain strings,
            // while callbacks carrying data send a map whose name key identifies the event.
            QCloudPlayerCallback playerCallback = new QCloudPlayerCallback() {
                @Override
                public void onTTSPlayStart() {
                    Log.d(TtsTAG, "开始播放语音合成");
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (_eventSink != null) {
                            _eventSink.success("onTTSPlayStart");
                        }
                    });
                }

                @Override
                public void onTTSPlayWait() {
                    Log.d(TtsTAG, "等待播放语音合成");
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (_eventSink != null) {
                            _eventSink.success("onTTSPlayWait");
                        }
                    });
                }

                @Override
                public void onTTSPlayResume() {
                    Log.d(TtsTAG, "回复播放语音合成");
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (_eventSink != null) {
                            _eventSink.success("onTTSPlayResume");
                        }
                    });
                }

                @Override
                public void onTTSPlayNext() {
                    Log.d(TtsTAG, "播放语音合成下一段");
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (_eventSink != null) {
                            _eventSink.success("onTTSPlayNext");
                        }
                    });
                }

                // Stop only emits an event; the pending startSpeak result is answered solely by
                // onTTSPlayEnd or the exception handler.
                @Override
                public void onTTSPlayStop() {
                    Log.d(TtsTAG, "播放语音合成终止");
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (_eventSink != null) {
                            _eventSink.success("onTTSPlayStop");
                        }
                    });
                }

                @Override
                public void onTTSPlayEnd() {
                    Log.d(TtsTAG, "播放语音合成结束");
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (_eventSink != null) {
                            _eventSink.success("onTTSPlayEnd");
                        }
                        // True signals playback finished, unless an exception already answered
                        // false for this request.
                        if (answered.compareAndSet(false, true)) {
                            result.success(true);
                        }
                    });
                }

                @Override
                public void onTTSPlayProgress(String text, int index) {
                    Log.d(TtsTAG, "播放语音合成进度: " + text + "|" + index);
                    new Handler(Looper.getMainLooper()).post(() -> {
                        HashMap<String, Object> parameters = new HashMap<>();
                        parameters.put("name", "onTTSPlayProgress");
                        parameters.put("currentWord", text);
                        parameters.put("currentIndex", index);
                        if (_eventSink != null) {
                            _eventSink.success(parameters);
                        }
                    });
                }

                @Override
                public void onTTSPlayText(String text, int lineSeq) {
                    Log.d(TtsTAG, "语音合成正在播放的文字: " + text);
                    new Handler(Looper.getMainLooper()).post(() -> {
                        HashMap<String, Object> parameters = new HashMap<>();
                        parameters.put("name", "onTTSPlayText");
                        parameters.put("text", text);
                        parameters.put("lineSeq", lineSeq);
                        if (_eventSink != null) {
                            _eventSink.success(parameters);
                        }
                    });
                }

                @Override
                public void onTTSPlayAudioCachePath(String audioCachePath) {
                    Log.d(TtsTAG, "语音合成缓存audio文件地址: " + audioCachePath);
                    new Handler(Looper.getMainLooper()).post(() -> {
                        HashMap<String, Object> parameters = new HashMap<>();
                        parameters.put("name", "onTTSPlayAudioCachePath");
                        parameters.put("path", audioCachePath);
                        if (_eventSink != null) {
                            _eventSink.success(parameters);
                        }
                    });
                }
            };
            // 开启引擎
            try {
                // startTts returns once the request is started; the result is answered later from
                // the callbacks above.
                mTtsController.startTts(text, handler, playerCallback);
            } catch (TtsNotInitializedException e) {
                Log.e(TtsTAG, "语音识别引擎初始化失败，请检查appId, secretId, secretKey不为空切有效");
                result.success(false);
            }
        } else {
            result.success(false);
        }
    }

    // 暂停语音合成
    private void pauseSpeak() {
        // Acts directly on the shared controller, so it relies on initTextToSpeech having run
        // first.
        mTtsController.pause();
    }

    // 恢复语音合成
    private void resumeSpeak() {
        mTtsController.resume();
    }

    // 停止语音合成
    private void stopSpeak() {
        mTtsController.stop();
    }
}
