package com.lorritor.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioAttributes;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorritor.R;
import com.lorritor.api.AuthBuilder;
import com.lorritor.api.AuthPresenter;
import com.lorritor.api.OcrPresenter;
import com.lorritor.api.OnResultListener;
import com.lorritor.component.AuthComponent;
import com.lorritor.component.CompareComponent;
import com.lorritor.component.ConfirmComponent;
import com.lorritor.component.LivingComponent;
import com.lorritor.component.OCRComponent;
import com.lorritor.component.VerifyComponent;
import com.lorritor.log.LogEngine;
import com.lorritor.log.LogFactory;
import com.lorritor.log.LogLevel;
import com.lorritor.module.BaseResponse;
import com.lorritor.module.IDResponse;
import com.lorritor.module.SendFileResponse;
import com.lorritor.net.ApiClient;
import com.lorritor.util.FVSdk;
import com.lorritor.util.ImageBase64Util;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lianlian.face.LiveEngine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the chain AuthBuilder started, one component after another, and reports each step through
 * the OnResultListener. A step whose result is not a success, and any error of this screen (op -1),
 * stops the chain.
 */
public class SuperActivity extends Activity implements AuthPresenter.IView, OcrPresenter.OcrCallback, Camera.PreviewCallback {
    /**
     * nv21ToBitmap, the portrait crop and the overlay all assume preview frames of exactly this
     * size.
     */
    public static final int PREVIEW_WIDTH = 640;
    public static final int PREVIEW_HEIGHT = 480;
    /**
     * Each liveness action must be completed within 10 s; promptAction restarts the timer.
     */
    private static final long ACTION_TIMEOUT_MS = 10000;

    /**
     * OcrPresenter writes this after a successful front OCR.
     */
    public String sessionId;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnResultListener listener;
    private AuthComponent component;
    private AuthPresenter authPresenter;
    private OcrPresenter ocrPresenter;
    private Camera camera;
    private TextView tip;
    private TextView progress;
    private Button action;
    /**
     * Set when a step starts; getElapsedTime measures from here.
     */
    private long stepStart;

    /**
     * Set by the capture button and cleared by the next preview frame, so one press captures one
     * frame.
     */
    private boolean captureNext;
    /**
     * True while the front side is expected; onFrontResult switches it to the back.
     */
    private boolean front;
    /**
     * The front OCR result, which the confirm page reads for name and number.
     */
    private IDResponse recognised;

    private LiveEngine liveEngine;
    private List<FVSdk.LivingType> actions;
    /**
     * Index of the current action; it equals actions.size() once every action has passed.
     */
    private int actionIndex;
    private SoundPool soundPool;
    /**
     * Reports an op 2 failure when an action is not done in time; optionBack cancels it.
     */
    private final Runnable livingTimeout = new Runnable() {
        @Override
        public void run() {
            reportFailure(2, "timeout", getString(R.string.super_tip_timeout));
        }
    };

    private MediaRecorder recorder;
    private File videoFile;
    private String videoText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once, so AuthBuilder must set the listener and the first component before this
        // activity starts.
        listener = AuthBuilder.onResultListener;
        authPresenter = new AuthPresenter(this, this);
        showCaptureScreen();
        run(AuthBuilder.firstComponent);
    }

    private void showCaptureScreen() {
        setContentView(R.layout.super_activity_super);
        tip = findViewById(android.R.id.text1);
        progress = findViewById(android.R.id.progress);
        action = findViewById(android.R.id.button1);
    }

    /**
     * A null component finishes the activity. Ops other than 0–4 and 6 are reported as invalid
     * input with op -1.
     */
    private void run(AuthComponent next) {
        component = next;
        if (next == null) {
            finish();
            return;
        }
        // Set before the step runs, so this step's requests carry its notify URL in the order
        // header.
        AuthBuilder.URL_NOTIFY = next.getNotifyUrl();
        if (!next.useable()) {
            reportFailure(-1, "invalid_input", getString(R.string.super_invalid_input));
            return;
        }
        stepStart = System.currentTimeMillis();
        switch (next.getAuthOp()) {
            case 0:
                startOcr((OCRComponent) next);
                break;
            case 1:
                VerifyComponent verify = (VerifyComponent) next;
                authPresenter.idcardVerify(verify.getIdName(), verify.getIdNumber(), verify.getVerifyType());
                break;
            case 2:
                startLiving((LivingComponent) next);
                break;
            case 3:
                startCompare((CompareComponent) next);
                break;
            case 4:
                ConfirmComponent confirm = (ConfirmComponent) next;
                showConfirm(confirm.getIdName(), confirm.getIdNumber(), confirm.isShowIdNumber());
                break;
            case 6:
                startVideo();
                break;
            default:
                reportFailure(-1, "invalid_input", getString(R.string.super_invalid_input));
        }
    }

    /** Reports one step; a success goes on to the next component, anything else ends the chain. */
    @Override
    public void optionBack(int what, String response) {
        // The timer and camera are stopped first, so no later frame or timeout can report this
        // step a second time.
        handler.removeCallbacks(livingTimeout);
        closeCamera();
        LogEngine.addResultBody(LogFactory.buildBody("on_result", LogLevel.I, "op", String.valueOf(what), "result", response));
        boolean success;
        try {
            // A response that is not JSON counts as a failure and ends the chain.
            success = "true".equals(new JSONObject(response).optString("success"));
        } catch (JSONException e) {
            success = false;
        }
        // The listener hears each result before the next step starts.
        listener.onResult(what, response);
        // The chain moves on only after a success with a current component; a null next() also
        // finishes.
        AuthComponent next = success && component != null ? component.next() : null;
        if (next != null) {
            // The next step gets a fresh capture layout, which also replaces a confirm page if one
            // was shown.
            showCaptureScreen();
        }
        run(next);
    }

    private void reportFailure(int op, String errorcode, String message) {
        optionBack(op, BaseResponse.failure(errorcode, message).toJson());
    }

    @Override
    public void onBackPressed() {
        // Back cancels the whole chain, which then finishes through run(null), rather than going
        // back one screen.
        reportFailure(-1, "cancel", getString(R.string.super_cancel));
    }

    @Override
    public void setProgress(String content) {
        progress.setText(content);
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    // ---- camera ----

    private boolean openCamera() {
        try {
            // Camera.open() returns null when there is no back camera; the NullPointerException
            // that follows is caught with the other errors.
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(PREVIEW_WIDTH, PREVIEW_HEIGHT);
            camera.setParameters(parameters);
            camera.setPreviewCallback(this);
        } catch (RuntimeException e) {
            reportFailure(-1, "camera_error", getString(R.string.super_error_camera));
            return false;
        }
        Preview preview = findViewById(android.R.id.primary);
        SurfaceHolder holder = preview.getSurfaceHolder();
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder h) {
                startPreview(h);
            }

            @Override
            public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder h) {
            }
        });
        // surfaceCreated does not fire again for a surface that already exists, so the preview
        // starts here.
        if (holder.getSurface() != null && holder.getSurface().isValid()) {
            startPreview(holder);
        }
        return true;
    }

    private void startPreview(SurfaceHolder holder) {
        // The camera may already be closed when the surface appears.
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            reportFailure(-1, "camera_error", getString(R.string.super_error_camera));
        }
    }

    private void closeCamera() {
        // The recorder uses the camera, so it is released first.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            // The frame callback is removed before release, so no frame arrives for a released
            // camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (component == null) {
            return;
        }
        if (component.getAuthOp() == 0 && captureNext) {
            captureNext = false;
            Bitmap card = nv21ToBitmap(data, PREVIEW_WIDTH, PREVIEW_HEIGHT);
            if (front) {
                // the portrait sits in the right part of the card's front
                Bitmap portrait = Bitmap.createBitmap(card, card.getWidth() * 3 / 5, card.getHeight() / 10,
                        card.getWidth() * 7 / 20, card.getHeight() * 13 / 20);
                ocrPresenter.recognizeFront(card, portrait);
            } else {
                ocrPresenter.recognizeBack(card);
            }
        } else if (component.getAuthOp() == 2 && actions != null && actionIndex < actions.size()
                && liveEngine.feed(data, PREVIEW_WIDTH, PREVIEW_HEIGHT)) {
            // feed returns true once the current action is done; the frame of the last action
            // becomes the face photo.
            actionIndex++;
            if (actionIndex < actions.size()) {
                promptAction();
            } else {
                livingPassed(nv21ToBitmap(data, PREVIEW_WIDTH, PREVIEW_HEIGHT));
            }
        }
    }

    /**
     * NV21 is a full Y plane followed by interleaved V,U pairs, one pair per 2×2 block. For
     * 640×480 it is 460800 bytes, and VU starts at 307200.
     */
    private static Bitmap nv21ToBitmap(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        int frameSize = width * height;
        for (int y = 0; y < height; y++) {
            // Each chroma row serves two image rows; for example, rows 4 and 5 both read chroma
            // row 2 at frameSize + 2*width.
            int uvRow = frameSize + (y >> 1) * width;
            for (int x = 0; x < width; x++) {
                int lum = Math.max(0, (nv21[y * width + x] & 0xff) - 16);
                // x & ~1 rounds down to an even column, so both pixels of a pair read the same V
                // byte first and U byte second.
                int v = (nv21[uvRow + (x & ~1)] & 0xff) - 128;
                int u = (nv21[uvRow + (x & ~1) + 1] & 0xff) - 128;
                int r = clamp((int) (1.164f * lum + 1.596f * v));
                int g = clamp((int) (1.164f * lum - 0.813f * v - 0.391f * u));
                int b = clamp((int) (1.164f * lum + 2.018f * u));
                // Alpha is fixed at 0xff, and clamp keeps each channel within 0–255 so the shifts
                // never spill into a neighbouring channel.
                argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : Math.min(255, c);
    }

    // ---- op 0: ID card OCR ----

    private void startOcr(OCRComponent ocr) {
        // A new presenter for each OCR step, so fail counts and the merged result start fresh.
        ocrPresenter = new OcrPresenter(this, this, ocr);
        ocrPresenter.queryConfig();
        if (!openCamera()) {
            return;
        }
        OverlayView overlay = findViewById(android.R.id.mask);
        overlay.setCameraPreviewRect(new Rect(0, 0, PREVIEW_WIDTH, PREVIEW_HEIGHT));
        // The frame covers the middle 80% of the width and two thirds of the height; for 640×480
        // that is (64, 80)–(576, 400).
        overlay.applyFrame(new Rect(PREVIEW_WIDTH / 10, PREVIEW_HEIGHT / 6, PREVIEW_WIDTH * 9 / 10, PREVIEW_HEIGHT * 5 / 6), 0);
        front = true;
        tip.setText(R.string.super_scan_front_pls);
        action.setText(R.string.super_take_card);
        action.setVisibility(View.VISIBLE);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                captureNext = true;
            }
        });
    }

    @Override
    public void onConfigResult(BaseResponse response) {
    }

    @Override
    public void onFrontResult(BaseResponse response) {
        LogEngine.addStepBody(LogFactory.buildBody("ocr_front", LogLevel.I, "success", String.valueOf(response.isSuccess())), 1, true);
        // A failed front OCR ends the chain with op 0 instead of asking for another capture.
        if (!response.isSuccess()) {
            optionBack(0, response.toJson());
            return;
        }
        recognised = new Gson().fromJson(response.toJson(), IDResponse.class);
        // The next captured frame goes to back OCR.
        front = false;
        tip.setText(R.string.super_scan_back_pls);
    }

    @Override
    public void onBackResult(BaseResponse response) {
        LogEngine.addStepBody(LogFactory.buildBody("ocr_back", LogLevel.I, "success", String.valueOf(response.isSuccess())), 1, false);
        if (!response.isSuccess()) {
            optionBack(0, response.toJson());
            return;
        }
        OCRComponent ocr = (OCRComponent) component;
        if (ocr.isShowConfirm() && ocr.confirmAble()) {
            closeCamera();
            showConfirm(recognised.id_name, recognised.id_number, ocr.isShowConfirmIdNumber());
        } else {
            // Without the confirm page, the merged front and back result is reported as op 0.
            ocrPresenter.reportResult();
        }
    }

    @Override
    public void setLoading(boolean isShow) {
        if (isShow) {
            setProgress(getString(R.string.super_loading_verify));
        } else {
            hideProgress();
        }
    }

    @Override
    public long getElapsedTime() {
        return System.currentTimeMillis() - stepStart;
    }

    @Override
    public void onError(BaseResponse response) {
        optionBack(0, response.toJson());
    }

    // ---- op 0 confirm page and op 4 ----

    private void showConfirm(final String idName, final String idNumber, boolean showIdNumber) {
        setContentView(R.layout.super_fragment_confirm);
        ((TextView) findViewById(android.R.id.edit)).setText(idName);
        String shown = idNumber;
        // Numbers longer than 8 characters show the first and last 4 around ten stars, e.g.
        // 123456789012345678 becomes 1234**********5678.
        if (!showIdNumber && idNumber != null && idNumber.length() > 8) {
            shown = idNumber.substring(0, 4) + "**********" + idNumber.substring(idNumber.length() - 4);
        }
        ((TextView) findViewById(android.R.id.input)).setText(shown);
        findViewById(android.R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JsonObject result = new JsonObject();
                result.addProperty("success", "true");
                result.addProperty("id_name", idName);
                // The full number is returned even when the screen masks it.
                result.addProperty("id_number", idNumber);
                if (component.getAuthOp() == 0) {
                    // the confirm step reports op 4, then the OCR result follows as op 0
                    LogEngine.addOcrConfirmBody(LogFactory.buildBody("ocr_confirm", LogLevel.I), true);
                    listener.onResult(4, result.toString());
                    ocrPresenter.reportResult();
                    return;
                }
                optionBack(4, result.toString());
            }
        });
    }

    // ---- op 2: liveness ----

    private void startLiving(LivingComponent living) {
        List<FVSdk.LivingType> types = living.getLivingTypeArray();
        // Without a configured list, every action type is used in random order.
        if (types == null || types.isEmpty()) {
            types = new ArrayList<>();
            Collections.addAll(types, FVSdk.LivingType.values());
            Collections.shuffle(types);
        }
        // The count is capped at the list size: 7 with 5 types gives 5. A count of 0 or less means
        // all of them.
        int count = living.getLivingCount() > 0 ? Math.min(living.getLivingCount(), types.size()) : types.size();
        actions = new ArrayList<>(types.subList(0, count));
        actionIndex = 0;
        liveEngine = new LiveEngine();
        if (living.isVoiceEnable()) {
            soundPool = new SoundPool.Builder().setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION).build()).build();
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                    // Plays on load completion, because SoundPool can play a sample only after it
                    // has loaded.
                    pool.play(sampleId, 1, 1, 1, 0, 1);
                }
            });
        }
        if (openCamera()) {
            promptAction();
        }
    }

    private void promptAction() {
        // Both arrays are indexed by LivingType ordinal, so their order must follow the enum's.
        int[] texts = {R.string.super_face_blink, R.string.super_face_smile, R.string.super_face_left, R.string.super_face_right, R.string.super_shake};
        int[] voices = {R.raw.face_mp3_zhayan, R.raw.face_mp3_weixiao, R.raw.face_mp3_zuozhuantou, R.raw.face_mp3_youzhuantou, R.raw.face_mp3_yaoyaotou};
        int type = actions.get(actionIndex).ordinal();
        tip.setText(texts[type]);
        if (soundPool != null) {
            soundPool.load(this, voices[type], 1);
        }
        liveEngine.reset();
        handler.removeCallbacks(livingTimeout);
        handler.postDelayed(livingTimeout, ACTION_TIMEOUT_MS);
    }

    private void livingPassed(Bitmap face) {
        handler.removeCallbacks(livingTimeout);
        LogEngine.addLiveBody(LogFactory.buildBody("live_pass", LogLevel.I, "actions", actions.toString()), 1);
        final byte[] jpeg = toJpeg(ImageBase64Util.scaleBitmap(face, 450, 450));
        uploadThen(jpeg, 2, "living_photo");
    }

    // ---- op 3: photo comparison ----

    private void startCompare(CompareComponent compare) {
        // When both items have source type "0", the comparison runs within one session: A's source
        // if set, else the package session.
        if ("0".equals(compare.getCompareItemA().getSourceType()) && "0".equals(compare.getCompareItemB().getSourceType())) {
            String session = compare.getCompareItemA().getSource();
            authPresenter.picCompareTwice(session != null ? session : AuthBuilder.PACKAGE_SESSION_ID);
        } else {
            authPresenter.picCompare(compare);
        }
    }

    // ---- op 6: video proof ----

    private void startVideo() {
        if (!openCamera()) {
            return;
        }
        // A four-digit number from 1000 to 9999 for the user to read aloud on the video.
        videoText = String.valueOf(1000 + new Random().nextInt(9000));
        videoFile = new File(getCacheDir(), "video_proof.mp4");
        // Removes a video left from an earlier run, so the recorder writes a new file.
        videoFile.delete();
        tip.setText(getString(R.string.super_video_read_tip, videoText));
        action.setText(R.string.super_start);
        action.setVisibility(View.VISIBLE);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button starts recording, then stops it and uploads.
                if (recorder == null) {
                    startRecording();
                } else {
                    stopRecording();
                }
            }
        });
    }

    private void startRecording() {
        try {
            // The camera must be unlocked before MediaRecorder can use it.
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            // The sources must be set before setOutputFormat and the encoders after it; otherwise
            // MediaRecorder throws IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setOutputFile(videoFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            action.setText(R.string.super_upload);
        } catch (IOException | RuntimeException e) {
            reportFailure(-1, "camera_error", getString(R.string.super_error_camera));
        }
    }

    private void stopRecording() {
        recorder.stop();
        recorder.release();
        recorder = null;
        action.setVisibility(View.GONE);
        byte[] video;
        try {
            video = Files.readAllBytes(videoFile.toPath());
        } catch (IOException e) {
            // An unreadable file is uploaded as zero bytes, and the server's reply decides the
            // result.
            video = new byte[0];
        }
        uploadThen(video, 6, "video_file");
    }

    // ---- uploads of op 2 and op 6 ----

    /** Uploads the bytes with the order's header and reports op with the stored file's name under key. */
    private void uploadThen(final byte[] bytes, final int op, final String key) {
        // Built on the main thread before the worker starts. videoText is null unless a video step
        // has run in this activity.
        final Map<String, String> header = ApiClient.INSTANCE.orderHeaders(this, "video_text", videoText);
        setLoading(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BaseResponse response = ApiClient.INSTANCE.sendFile(bytes, header);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        if (!response.isSuccess()) {
                            optionBack(op, response.toJson());
                            return;
                        }
                        JsonObject result = new JsonObject();
                        result.addProperty("success", "true");
                        // The session id comes from AuthBuilder, which an earlier front OCR sets.
                        result.addProperty("session_id", AuthBuilder.PACKAGE_SESSION_ID);
                        result.addProperty(key, new Gson().fromJson(response.toJson(), SendFileResponse.class).filename);
                        if (op == 6) {
                            result.addProperty("video_text", videoText);
                        }
                        optionBack(op, result.toString());
                    }
                });
            }
        }).start();
    }

    private static byte[] toJpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(livingTimeout);
        closeCamera();
        if (soundPool != null) {
            soundPool.release();
        }
        if (ocrPresenter != null) {
            // In-flight OCR workers then drop their results, so none reaches the destroyed
            // activity.
            ocrPresenter.invalidateRequest();
        }
        super.onDestroy();
    }
}
