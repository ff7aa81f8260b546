/*
 * Connects a Flutter app to a speech recognition SDK: method-channel calls create the client, then
 * start, stop or cancel recognition, and partial, segment, final and error results go back over
 * the event channel as one-key maps. The lifecycle callbacks fill the static binding and activity,
 * which permission checks, client creation and the sound player read. The state listener records
 * the request id and start time; the result listener uses that time to stop recognition once
 * maxRecordTime has passed. initSpeechToText must succeed before startListen, stopListen or
 * cancelListen do anything and return true. A short ding from the app assets is played when
 * listening starts.
 */
package com.zalnovo.goodpromise;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tencent.aai.AAIClient;
import com.tencent.aai.audio.data.AudioRecordDataSource;
import com.tencent.aai.audio.utils.WavCache;
import com.tencent.aai.auth.AbsCredentialProvider;
import com.tencent.aai.auth.LocalCredentialProvider;
import com.tencent.aai.config.ClientConfiguration;
import com.tencent.aai.exception.ClientException;
import com.tencent.aai.exception.ServerException;
import com.tencent.aai.listener.AudioRecognizeResultListener;
import com.tencent.aai.listener.AudioRecognizeStateListener;
import com.tencent.aai.listener.AudioRecognizeTimeoutListener;
import com.tencent.aai.log.AAILogger;
import com.tencent.aai.model.AudioRecognizeRequest;
import com.tencent.aai.model.AudioRecognizeResult;
import com.tencent.aai.model.type.AudioRecognizeConfiguration;
import com.tencent.aai.model.type.AudioRecognizeTemplate;
import com.tencent.aai.model.type.EngineModelType;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.DataOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpeechToTextPlugin implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler, EventChannel.StreamHandler {
    /**
     * Static, so a later attach replaces the channels held here, and the detach callbacks act on
     * whichever channels were created last.
     */
    private static MethodChannel methodChannel;
    private static EventChannel eventChannel;
    /**
     * Null until the Dart side listens and again after onCancel or detach. Result callbacks read
     * it when an event is emitted, so events produced with no listener are dropped.
     */
    private EventChannel.EventSink _eventSink;
    /**
     * Set on attach and cleared on detach. addPermission, initialization and initMediaPlayer take
     * the application context from it.
     */
    private static FlutterPlugin.FlutterPluginBinding binding;
    /**
     * Only checkPermissions uses the activity, to ask the user for permissions. It is null between
     * config-change detach and reattach.
     */
    private static Activity activity;
    private static final Logger logger = LoggerFactory.getLogger(MainActivity.class);
    /**
     * These channel names must match the ones the Dart side opens.
     */
    private static final String SpeechToTextMethodChannel = "com.goodPromise.speechToText.methodChannel";
    private static final String SpeechToTextEventChannel = "com.goodPromise.speechToText.eventChannel";
    private final String SttTAG = "SpeechToTextPlugin";

    /**
     * Holds a prepared ding player or null. Completion, stopDingSound and detach end it, and
     * initMediaPlayer rebuilds it when it is needed.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Stays null until initialization succeeds. isSpeechInit reports whether it is set, and start,
     * stop and cancel return false while it is null.
     */
    AAIClient aaiClient;
    AbsCredentialProvider credentialProvider;

    /**
     * Request code passed with the permission request in checkPermissions.
     */
    final int PERMISSIONS_REQUEST_CODE = 1;
    //用以区分当前识别初始化的语音
    int currentRequestId = 0;

    //长语音最大录制时间
    private static int maxRecordTime = 6000;
    //开始录音时间戳 (毫秒)
    private long beginRecordTimeStamp = 0;

    //是否正在识别
    boolean isRecording = false;

    //是否保存录音文件(pcm和wav格式)
    boolean isSaveAudioRecordFiles = true;

    /**
     * SDK result callbacks. Each success callback sends a map whose single key names the kind of
     * result, so Dart can tell slice, segment and final text apart.
     */
    final AudioRecognizeResultListener audioRecognizeResultListener = new AudioRecognizeResultListener() {
        /**
         * 单个分片识别结果的回调
         */
        @Override
        public void onSliceSuccess(AudioRecognizeRequest request, AudioRecognizeResult result, int seq) {
            AAILogger.info(logger, "分片on slice success");
            AAILogger.info(logger, "slice seq = {}, voiceId = {}, result = {},startTime = {},endTime = {}",
                    seq, result.getVoiceId(), result.getText(), result.getStartTime(), result.getEndTime());
            // Elapsed time since onStartRecord. For example, a start at 10,000 ms and a slice at
            // 16,500 ms give 6,500 ms, which reaches the 6,000 ms default and triggers a stop.
            long now = System.currentTimeMillis();
            Log.d(SttTAG, "语音识别的时间: " + (now - beginRecordTimeStamp));
            // The > 0 check skips the limit before recording starts and after a stop or failure
            // has zeroed the timestamp. Zeroing it here means later slices do not ask to stop
            // again.
            if (beginRecordTimeStamp > 0 && (now - beginRecordTimeStamp) >= maxRecordTime) {
                beginRecordTimeStamp = 0;
                stopAudioRecognize();
            }
            if (_eventSink != null) {
                // Flutter event sinks must be called on the platform thread, so the event is
                // posted to the main looper.
                new Handler(Looper.getMainLooper()).post(() -> {
                    Map<String, String> data = new LinkedHashMap<>();
                    data.put("onSliceSuccess", result.getText());
                    // Checked again on the main thread because onCancel or detach may clear the
                    // sink between posting and running.
                    if (_eventSink != null) {
                        _eventSink.success(data);
                    }
                });
            }
        }

        /**
         * 整个语音流识别结果的回调
         */
        @Override
        public void onSegmentSuccess(AudioRecognizeRequest request, AudioRecognizeResult result, int seq) {
            AAILogger.info(logger, "语音流on segment success");
            AAILogger.info(logger, "语音流segment seq = {}, voiceId = {}, result = {},startTime = {},endTime = {}",
                    seq, result.getVoiceId(), result.getText(), result.getStartTime(), result.getEndTime());
            long now = System.currentTimeMillis();
            // Unlike the slice path, this branch leaves the timestamp set. Every segment after the
            // limit requests a stop until onStopRecord or onFailure zeroes it.
            if (beginRecordTimeStamp > 0 && (now - beginRecordTimeStamp) >= maxRecordTime) {
                stopAudioRecognize();
            }
            if (_eventSink != null) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    Map<String, String> data = new LinkedHashMap<>();
                    data.put("onSegmentSuccess", result.getText());
                    if (_eventSink != null) {
                        _eventSink.success(data);
                    }
                });
            }
        }

        // Final text for the whole request, sent under the key "onSuccess".
        @Override
        public void onSuccess(AudioRecognizeRequest request, final String result) {
            AAILogger.info(logger, "识别结束, onSuccess..");
            AAILogger.info(logger, "识别结束, result = {}", result);
            if (_eventSink!=null) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    Map<String, String> data = new LinkedHashMap<>();
                    data.put("onSuccess", result);
                    if (_eventSink != null) {
                        _eventSink.success(data);
                    }
                });
            }
        }

        /**
         * 失败的回调
         * 在整个请求过程中，如果出现了错误，都通过该接口回调
         */
        @Override
        public void onFailure(AudioRecognizeRequest request, ClientException clientException,
                              ServerException serverException, String response) {
            // Joins whichever of the three failure parts are non-null into one message. For
            // example, a client exception alone gives "      clientException: " followed by the
            // exception text.
            StringBuilder sb = new StringBuilder();
            if (response != null) {
                AAILogger.info(logger, "onFailure response.. :" + response);
                sb.append("response: ");
                sb.append(response);
            }

            if (clientException != null) {
                AAILogger.info(logger, "onFailure..:" + clientException);
                sb.append("      clientException: ");
                sb.append(clientException);
            }

            if (serverException != null) {
                AAILogger.info(logger, "onFailure..:" + serverException);
                sb.append("      serverException: ");
                sb.append(serverException);
            }
            if (_eventSink!=null) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (_eventSink != null) {
                        // Sent to Dart as a stream error with code "fail recognize" and the joined
                        // message as its text.
                        _eventSink.error("fail recognize", sb.toString(), null);
                    }
                });
            }
            // Clearing the start time turns off the max-time check until the next onStartRecord.
            beginRecordTimeStamp = 0;
        }
    };

    // 录音状态回调接口，SDK 提供录音开始、结束的状态监听
    final AudioRecognizeStateListener audioRecognizeStateListener = new AudioRecognizeStateListener() {

        // Per-recording state shared by these callbacks: the target file, its open stream and the
        // executor that writes to it.
        String fileName = null;
        String filePath = null;
        DataOutputStream dataOutputStream;
        ExecutorService mExecutorService;

        // Stores the SDK's request id so that stop, cancel and the next start act on this request.
        // It also sets isRecording, which makes startAudioRecognize refuse a new start.
        public void onStartRecord(AudioRecognizeRequest request) {

            currentRequestId = request.getRequestId();

            isRecording = true;
            AAILogger.info(logger, "onStartRecord..");
            if(isSaveAudioRecordFiles) {
                // One single-thread executor is created once and reused, so chunk writes, closing
                // and WAV conversion run in the order they were queued.
                if (mExecutorService == null) {
                    mExecutorService = Executors.newSingleThreadExecutor();
                }
                filePath = Environment.getExternalStorageDirectory().toString() + "/tencent_audio_sdk_cache";

                // The file is named after the current millisecond count, so each recording gets
                // its own PCM file in the cache folder.
                fileName = System.currentTimeMillis() + ".pcm";
                dataOutputStream = WavCache.creatPmcFileByPath(filePath, fileName);
            }
            //记录录音时间
            beginRecordTimeStamp = System.currentTimeMillis();
        }

        public void onStopRecord(AudioRecognizeRequest request) {
            AAILogger.info(logger, "onStopRecord..");
            isRecording = false;
            if(isSaveAudioRecordFiles) {
                // Queued after every pending chunk write, so the stream is closed and converted to
                // WAV only once all data has been written.
                mExecutorService.execute(() -> {
                    WavCache.closeDataOutputStream(dataOutputStream);
                    WavCache.makePCMFileToWAVFile(filePath, fileName);
                });
            }
            // Zeroed so that result callbacks arriving after the stop do not trigger the max-time
            // check.
            beginRecordTimeStamp = 0;
        }

        //录制的每段音频段的数据的回调
        public void onNextAudioData(final short[] data, final int dataLength) {
            // Writes happen only when saving is enabled. startAudioRecognize turns saving off
            // before each request, so through that path no chunks are queued.
            if(isSaveAudioRecordFiles) {
                mExecutorService.execute(() -> WavCache.savePcmData(dataOutputStream, data, dataLength));
            }
        }

        //一个语音流开始识别时的回调，指示这次语音流开始识别
        public void onVoiceFlowStartRecognize(AudioRecognizeRequest request, int voiceFlowOrder) {
            AAILogger.info(logger, "onVoiceFlowStartRecognize.. seq = {}", voiceFlowOrder);
        }

        //一个语音流识别结束时的回调，指示这次语音流识别结束
        public void onVoiceFlowFinishRecognize(AudioRecognizeRequest request, int voiceFlowOrder) {
            // Only logs the flow order and a millisecond timestamp. Formatting errors are caught
            // and printed, so they never reach the SDK callback thread.
            Date date = new Date();
            SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.CHINA);
            try {
                String dateString = sdfTime.format(date);
                Log.i(SttTAG, String.format(Locale.CHINA, "voice flow order = %d, recognize finish in %s", voiceFlowOrder, dateString));
                AAILogger.info(logger, "onVoiceFlowFinishRecognize.. seq = {}", voiceFlowOrder);
            } catch (IllegalArgumentException | NullPointerException e) {
                e.printStackTrace();
            }
        }

        //一个语音流开始时的回调，指示这次语音流开始
        public void onVoiceFlowStart(AudioRecognizeRequest request, int voiceFlowOrder) {
            // Logging only, with a millisecond timestamp for the start of this voice flow.
            Date date = new Date();
            SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.CHINA);
            String dateString = sdfTime.format(date);
            Log.i(SttTAG, String.format(Locale.CHINA, "voice flow order = %d, start in %s", voiceFlowOrder, dateString));
            AAILogger.info(logger, "onVoiceFlowStart.. seq = {}", voiceFlowOrder);
        }

        //一个语音流结束时的回调
        public void onVoiceFlowFinish(AudioRecognizeRequest request, int voiceFlowOrder) {
            // Logging only, with a millisecond timestamp for the end of this voice flow.
            Date date = new Date();
            SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.CHINA);
            String dateString = sdfTime.format(date);
            Log.i(SttTAG, String.format(Locale.CHINA, "voice flow order = %d, stop in %s", voiceFlowOrder, dateString));
            AAILogger.info(logger, "onVoiceFlowFinish.. seq = {}", voiceFlowOrder);
        }

        // Called about every 80 ms, the rate set by minVolumeCallbackTime. The volume is only
        // logged.
        public void onVoiceVolume(AudioRecognizeRequest request, int volume) {
            AAILogger.info(logger, "onVoiceVolume.." + volume);
        }
    };

    /**
     * Both timeouts are only logged. Nothing is sent to Dart when the first or a later voice flow
     * times out.
     */
    final AudioRecognizeTimeoutListener audioRecognizeTimeoutListener = new AudioRecognizeTimeoutListener() {
        @Override
        public void onFirstVoiceFlowTimeout(AudioRecognizeRequest request) {
            AAILogger.info(logger, "onFirstVoiceFlowTimeout..");
        }

        @Override
        public void onNextVoiceFlowTimeout(AudioRecognizeRequest request) {
            AAILogger.info(logger, "onNextVoiceFlowTimeout..");
        }
    };

    /**
     * Registers this instance as handler for both channels, so every Dart call and stream
     * subscription reaches this object's fields.
     */
    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        binding = flutterPluginBinding;
        // Method and stream calls are served by this instance, so detaching it releases the client
        // and the player that they created.
        methodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), SpeechToTextMethodChannel);
        methodChannel.setMethodCallHandler(this);
        eventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), SpeechToTextEventChannel);
        eventChannel.setStreamHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // With the binding cleared, addPermission adds nothing and initMediaPlayer skips creating
        // a player after detach.
        SpeechToTextPlugin.binding = null;
        methodChannel.setMethodCallHandler(null);
        eventChannel.setStreamHandler(null);
        _eventSink = null;
        // Releases the SDK resources held by the client before the plugin goes away.
        if (aaiClient != null) {
            //释放 SDK 资源
            aaiClient.release();
        }
        // Stops and releases any ding player so its native resources are freed on detach.
        if (mediaPlayer!=null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }


    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        SpeechToTextPlugin.activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // While no activity is attached, checkPermissions sends no request.
        SpeechToTextPlugin.activity = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        SpeechToTextPlugin.activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivity() {
        SpeechToTextPlugin.activity = null;
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // True once a client has been created by initSpeechToText.
        if ("isSpeechInit".equals(call.method)) {
            result.success(aaiClient != null);

        } else if ("initSpeechToText".equals(call.method)) {
            if (call.arguments != null) {
                @SuppressWarnings("unchecked")
                HashMap<String, Object> params = (HashMap<String, Object>) call.arguments;
                // 只记录参数名，不记录密钥
                Log.d(SttTAG, params.keySet().toString());
                // appId is required: a missing value throws NullPointerException. toString plus
                // parseInt accepts either 1234 or "1234"; any other text throws
                // NumberFormatException out of this handler.
                int appId = Integer.parseInt(Objects.requireNonNull(params.get("appId")).toString());
                // Defaults to 0 when Dart sends no projectId.
                int projectId = 0;
                if (params.get("projectId") != null) {
                    projectId = Integer.parseInt(Objects.requireNonNull(params.get("projectId")).toString());
                }
                // Both values are cast straight to String, so a non-string value throws
                // ClassCastException.
                String secretId = (String) params.get("secretId");
                String secretKey = (String) params.get("secretKey");

                // Replies with whether a client exists after the call; see initialization.
                result.success(initialization(appId, projectId, secretId, secretKey));
            } else {
                result.error("empty arguments", "初始化腾讯云语音识别需要提供相关参数", null);
            }
        } else if ("startListen".equals(call.method)) {
            // The ding starts before recognition begins and is not awaited; MediaPlayer.start
            // plays it asynchronously.
            Log.d(SttTAG, "startListen: 开始播放ding: " + System.currentTimeMillis());
            playDingSound();
            Log.d(SttTAG, "startListen: 开始识别语音: " + System.currentTimeMillis());
            @SuppressWarnings("unchecked")
            HashMap<String, Object> params = (HashMap<String, Object>) call.arguments;
            String engineModelType = (String) params.get("engineModelType");
            // 0 means keep the current limit, because startAudioRecognize copies only positive
            // values into the static maxRecordTime.
            int maxRecordTime = 0;
            if (params.get("maxRecordTime") != null) {
                maxRecordTime = Integer.parseInt(Objects.requireNonNull(params.get("maxRecordTime")).toString());
            }
            result.success(startAudioRecognize(engineModelType, maxRecordTime));
        } else if ("stopListen".equals(call.method)) {
            // Stopping also resets the ding player, so the next startListen plays the ding from
            // the start.
            stopDingSound();
            result.success(stopAudioRecognize());
        } else if ("cancelListen".equals(call.method)) {
            // Cancel leaves the ding player untouched and only cancels the current request.
            result.success(cancelAudioRecognize());
        } else {
            result.notImplemented();
        }
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        // Stores the sink that the result listener writes to; a new subscription replaces the old
        // one.
        _eventSink = events;
    }

    @Override
    public void onCancel(Object arguments) {
        _eventSink = null;
    }

    /**
     * Asks for missing permissions without waiting for the answer, then builds the client once.
     * Later calls return true and ignore their new credentials, because the existing client is
     * kept.
     */
    private boolean initialization(int appId, int projectId, String secretId, String secretKey) {
        checkPermissions();
        // prepare config
        AAILogger.info(logger, "config : appId={}, projectId={}, secretId={}", appId, projectId, secretId);

        //初始化aaiClient
        if (aaiClient == null) {
            try {
                // The secret key goes to the credential provider, while appId, projectId and
                // secretId go to the client constructor.
                credentialProvider = new LocalCredentialProvider(secretKey);
                // 设置最大识别并发数为1
                ClientConfiguration.setMaxAudioRecognizeConcurrentNumber(1);

                // Limits slice concurrency to 1, alongside the single concurrent recognition set
                // above.
                ClientConfiguration.setMaxRecognizeSliceConcurrentNumber(1);

                // Needs binding to be set; this runs only after onAttachedToEngine.
                aaiClient = new AAIClient(binding.getApplicationContext(), appId, projectId, secretId, credentialProvider);
                // Prepares the ding player right away, so the first startListen does not have to
                // create it.
                initMediaPlayer();
                return true;
            } catch (ClientException e) {
                e.printStackTrace();
                return false;
            }
        }
        // Already initialized: reports success without changing the client.
        return true;
    }

    /**
     * Returns false when no client exists or a recognition is already marked as recording.
     * isRecording becomes true only in onStartRecord, which runs after the thread below has
     * started the SDK.
     */
    private boolean startAudioRecognize(String engineModelType, int maxRecord) {
        // Refuses while the last recording has not reported onStopRecord. Because isRecording is
        // set only in onStartRecord, two quick calls can both get past this check.
        if (isRecording) {
            Log.e(SttTAG, "请先停止上一次识别");
            return false;
        }
        if (aaiClient == null) {
            return false;
        }

        // A positive value changes the static limit for this and later sessions. A value of 0
        // keeps the 6,000 ms default or the last value set.
        if (maxRecord > 0) {
            maxRecordTime = maxRecord;
        }
        //取消上一次识别
        // Cancels any request still running under the last id before a new one is started.
        boolean taskExist = aaiClient.cancelAudioRecognize(currentRequestId);
        AAILogger.info(logger, "taskExist=" + taskExist);
        // prepare request
        AudioRecognizeRequest.Builder builder = new AudioRecognizeRequest.Builder();
        // Set before the data source is built, so the data source gets false and the state
        // listener's file-saving branches are skipped too.
        isSaveAudioRecordFiles = false;
        // pcm local audio data source
        AudioRecognizeRequest audioRecognizeRequest = builder
                .pcmAudioDataSource(new AudioRecordDataSource(isSaveAudioRecordFiles))
                // 设置模板ID
                .template(new AudioRecognizeTemplate((engineModelType == null || engineModelType.isEmpty()) ?
                        EngineModelType.EngineModelType16K.getType() : engineModelType,
                        0))
                // 是否过滤脏词 (0 or 1)
                .setFilterDirty(0)
                // 是否过滤语气词 (0 or 1)
                .setFilterModal(0)
                // 是否过滤标点 (0 or 1)
                .setFilterPunc(0)
                // 是否开启数字转换, 1为开启
                .setConvert_num_mode(1)
                // (选填)是否开启vad(0 or 1), 1为开启
                .setNeedvad(0)
                .build();
        // prepare client configuration
        AudioRecognizeConfiguration configuration = new AudioRecognizeConfiguration.Builder()
                .setSilentDetectTimeOut(true) // 设置是否检测开始静音超时
                .audioFlowSilenceTimeOut(5000) // 设置静音超时时间(毫秒)
                .minAudioFlowSilenceTime(2000) // 设置最小语音断句间隔(毫秒)
                .minVolumeCallbackTime(80) // 设置音量大小回调频率(毫秒)
                .build();

        // start audio recognition
        new Thread(() -> {
            // Started on a new thread and not awaited: true is returned before recording begins,
            // and any failure reaches Dart only through onFailure on the event stream.
            aaiClient.startAudioRecognize(audioRecognizeRequest,
                    audioRecognizeResultListener,
                    audioRecognizeStateListener,
                    audioRecognizeTimeoutListener,
                    configuration);
        }).start();
        return true;
    }

    private boolean stopAudioRecognize() {
        if (aaiClient == null) {
            return false;
        }

        // Targets the id stored by the last onStartRecord. When no task is found it only logs; the
        // caller still gets true as long as a client exists.
        boolean taskExists = aaiClient.stopAudioRecognize(currentRequestId);

        if (!taskExists) {
            Log.e(SttTAG, "没有需要停止的语音识别");
        }
        return true;
    }

    private boolean cancelAudioRecognize() {
        if (aaiClient == null) {
            return false;
        }
        // Same rule as stopAudioRecognize: true whenever a client exists, and a missing task is
        // only logged.
        boolean taskExists = aaiClient.cancelAudioRecognize(currentRequestId);

        if (!taskExists) {
            Log.e(SttTAG, "没有需要取消的语音识别");
        }
        return true;
    }


    /**
     * Collects the listed permissions that are not yet granted and asks for them together. The
     * request is asynchronous, so initialization goes on before the user answers.
     */
    private void checkPermissions() {
        List<String> permissions = new LinkedList<>();
        addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        addPermission(permissions, Manifest.permission.RECORD_AUDIO);
        addPermission(permissions, Manifest.permission.INTERNET);
        addPermission(permissions, Manifest.permission.READ_PHONE_STATE);

        // Nothing is requested when all are granted or no activity is attached.
        if (!permissions.isEmpty() && activity != null) {
            ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), PERMISSIONS_REQUEST_CODE);
        }
    }

    private void addPermission(List<String> permissionsList, String permission) {
        // Without a binding no permission is added, which leaves the list empty and skips the
        // request.
        if (binding != null) {
            if (ContextCompat.checkSelfPermission(binding.getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
            }
        }
    }

    /**
     * Builds a player for the ding asset and prepares it synchronously, so playDingSound can start
     * it right after this returns. Any exception is printed and playback is skipped.
     */
    private void initMediaPlayer() {
        Log.d(SttTAG, "initMediaPlayer: binding -- " + (binding != null) + "   mediaPlayer: -- " + (mediaPlayer == null));
        if (binding != null && mediaPlayer==null) {
            try {
                AudioAttributes attributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build();
                AssetFileDescriptor assetFileDescriptor = binding.getApplicationContext().getAssets().openFd("ding.m4a");
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),assetFileDescriptor.getStartOffset(),assetFileDescriptor.getLength());
                // The descriptor may be closed once setDataSource has returned, because the player
                // no longer needs it.
                assetFileDescriptor.close();
                mediaPlayer.setAudioAttributes(attributes);
                mediaPlayer.setLooping(false);
                mediaPlayer.setVolume(0.8f, 0.8f);
                mediaPlayer.prepare();
                // After one playback the player releases itself and clears the field, so the next
                // playDingSound creates a new one through initMediaPlayer.
                mediaPlayer.setOnCompletionListener(mp -> {
                    Log.d(SttTAG, "ding 播放完成");
                    mediaPlayer.release();
                    mediaPlayer = null;
                });
                Log.d(SttTAG, "initMediaPlayer: mediaPlayer -- " + (mediaPlayer != null));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the player on demand when the last one released itself after completing.
     */
    private void playDingSound() {
        if (mediaPlayer==null) {
            initMediaPlayer();
        }
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /**
     * Ends any playback and releases the player, then at once prepares a new one so the next start
     * is ready.
     */
    private void stopDingSound() {
        if (mediaPlayer!=null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        initMediaPlayer();
    }
}
