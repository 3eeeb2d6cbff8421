/*
 * Collects log entries per stage in static LogBean buckets (front OCR, back OCR, liveness, manual)
 * and posts them to the endpoint in url. The add methods create a stage's bean through LogFactory
 * when needed, append a body, and call send. send either waits until a bucket holds three or more
 * bodies or uploads at once. Before uploading, it copies the bean with Gson, clears the stage's
 * static field through clearStage, and merges any bodies held in pendingBodies from an earlier
 * failed upload. upload then posts the copy on its own thread.
 */
package com.lorritor.log;

import android.text.TextUtils;
import android.util.Log;

import com.lorritor.net.ApiClient;
import com.lorritor.net.JsonRequest;
import com.lorritor.module.BaseResponse;
import com.lorritor.module.LogBean;
import com.google.gson.Gson;

import deviceid.sdk.client.core.DeviceIdClient;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LogEngine {

    /**
     * Target of every upload. The field is public and mutable, so a caller can point it elsewhere
     * before sending.
     */
    public static String url = "https://203.0.113.51:8000/las-front/las/4.0/log/post_log/processor/idsafe_front";
    /**
     * Open buckets for the batching stages. Each is null until its first body arrives and is set
     * back to null by clearStage when that stage is sent.
     */
    public static LogBean ocrFrontLog;
    public static LogBean ocrBackLog;
    public static LogBean liveLog;
    public static LogBean manualLog;

    /**
     * Bodies from uploads whose response did not report success, keyed by stage value. send
     * appends them to the next upload of the same stage and removes them. Only one list is kept
     * per stage, so a second failure before that resend replaces the first list. The map is
     * synchronized because upload threads write to it.
     */
    public static Map<String, List<LogBean.BodyBean>> pendingBodies = Collections.synchronizedMap(new HashMap<String, List<LogBean.BodyBean>>());

    /**
     * Actions already logged by the once-style helpers. The map is shared by the front, back and
     * confirm paths, so an action recorded through one path suppresses it on the others. No method
     * in this class clears it.
     */
    public static Map<String, Boolean> sentActions = new HashMap<>();

    /**
     * Runs the whole upload on a new thread, so callers return right away and any failure is only
     * printed.
     */
    public static void upload(final LogBean logBean) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int check = 0;
                    // When the header has no device id, polls for one up to three times, 500 ms
                    // apart. After the third try the upload goes ahead even if the id is still
                    // empty.
                    while (TextUtils.isEmpty(logBean.getHeader().getDevice_id()) && check < 3) {
                        try {
                            Thread.sleep(500);
                            logBean.getHeader().setDevice_id(DeviceIdClient.getDeviceId());
                            check++;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Stamped just before serializing, so the header records send time rather than
                    // creation time.
                    logBean.getHeader().setUpload_time(System.currentTimeMillis());
                    JsonRequest request = new JsonRequest(url, new Gson().toJson(logBean));
                    Log.w("LogEngine:request", new Gson().toJson(logBean));
                    BaseResponse baseResponse = ApiClient.INSTANCE.execute(request);
                    Log.e("LogEngine:response", new Gson().toJson(baseResponse));
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(baseResponse.toJson());
                        // A success field that does not read as true queues this upload's bodies
                        // for the next send of the stage. A missing field throws and is caught
                        // here, so nothing is queued in that case.
                        if (pendingBodies != null&&!Boolean.valueOf(jsonObject.getString("success"))) {
                            pendingBodies.put(logBean.getHeader().getStage(), logBean.getBody());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Appends to the front bucket. In batch mode it uploads only once the bucket holds three or
     * more bodies.
     */
    public static void addOcrFrontBody(LogBean.BodyBean bodyBean) {
        if (ocrFrontLog == null) {
            ocrFrontLog = LogFactory.createLog(LogStage.OCR_F);
        }
        ocrFrontLog.getBody().add(bodyBean);
        send(ocrFrontLog, true);
    }

    public static void addOcrBackBody(LogBean.BodyBean bodyBean) {
        if (ocrBackLog == null) {
            ocrBackLog = LogFactory.createLog(LogStage.OCR_B);
        }
        ocrBackLog.getBody().add(bodyBean);
        send(ocrBackLog, true);
    }

    /**
     * livenessType 1 uploads at once, whatever the body count; any other value waits for the
     * three-body threshold.
     */
    public static void addLiveBody(LogBean.BodyBean bodyBean, int livenessType) {
        if (liveLog == null) {
            liveLog = LogFactory.createLog(LogStage.LIVE);
        }
        liveLog.getBody().add(bodyBean);
        if (livenessType == 1) {
            send(liveLog, false);
        }else {
            send(liveLog, true);
        }
    }

    /**
     * step 1 sends the manual bucket at once; other steps wait for three bodies.
     */
    public static void addManualBody(LogBean.BodyBean bodyBean, int step) {
        if (manualLog == null) {
            manualLog = LogFactory.createLog(LogStage.MANUAL);
        }
        manualLog.getBody().add(bodyBean);
        if (step == 1) {
            send(manualLog, false);
        } else {
            send(manualLog, true);
        }
    }

    /**
     * 增加识别结果
     */
    public static void addResultBody(LogBean.BodyBean bodyBean) {
        try {
            // Each result body is sent alone in a new bean and never kept in a bucket. Any failure
            // is ignored.
            LogBean logBean = LogFactory.createLog(LogStage.ON_RESULT);
            logBean.getBody().add(bodyBean);
            send(logBean, false);
        } catch (Exception ex) {}
    }

    /**
     * 确认阶段日志，立即发送；check 为 true 时同一 action 只发送一次
     *
     * @param bodyBean
     */
    public static void addOcrConfirmBody(LogBean.BodyBean bodyBean, boolean check) {
        try {
            // With check set, only the first body for each action is sent and later ones are
            // dropped. Actions recorded here also block addFrontBodyOnce and addBodyOnce.
            if (check) {
                String action = bodyBean.getAction();
                if (sentActions == null) sentActions = new HashMap<>();
                if (sentActions.containsKey(action)) {
                    return;
                } else {
                    sentActions.put(action, true);
                }
            }
            LogBean logBean = LogFactory.createLog(LogStage.OCR_C);
            logBean.getBody().add(bodyBean);
            send(logBean, false);
        } catch (Exception e) { }
    }

    /**
     * Sends whatever each OCR bucket holds, even below the threshold. send ignores a null bucket.
     */
    public static void flushOcr(){
        send(ocrFrontLog, false);
        send(ocrBackLog, false);
    }

    public static void flushManual(){
        send(manualLog, false);
    }

    public static void addFrontBodyOnce(LogBean.BodyBean bodyBean, boolean check) {
        if (check) {
            String action = bodyBean.getAction();
            // Unlike addBodyOnce, a null sentActions here drops the body instead of creating the
            // map.
            if (sentActions != null && !sentActions.containsKey(action)) {
                sentActions.put(action, true);
                addOcrFrontBody(bodyBean);
            }
        } else {
            addOcrFrontBody(bodyBean);
        }
    }

    public static void addBodyByFlag(LogBean.BodyBean bodyBean, boolean front) {
        if (front) {
            addOcrFrontBody(bodyBean);
        } else {
            addOcrBackBody(bodyBean);
        }
    }


    public static void addBodyByMode(LogBean.BodyBean bodyBean, boolean check, boolean front) {
        if (front) {
            addFrontBodyOnce(bodyBean, check);
        } else {
            addBodyOnce(bodyBean, check);
        }
    }


    /**
     * step 为 1 时立即发送对应面的日志
     */
    public static void addStepBody(LogBean.BodyBean bodyBean, int step, boolean front) {
        // If this add brings the bucket to three bodies, the bucket is uploaded and cleared. The
        // step-1 send then receives null and does nothing. Example: a third front body with step 1
        // goes out once, through the batch path.
        if (front) {
            addOcrFrontBody(bodyBean);
        } else {
            addOcrBackBody(bodyBean);
        }
        if (step == 1) {
            if (front) {
                send(ocrFrontLog, false);
            } else {
                send(ocrBackLog, false);
            }
        }
    }


    public static void addBodyOnce(LogBean.BodyBean bodyBean, boolean check) {
        try {
            if (check) {
                String action = bodyBean.getAction();
                if (sentActions == null) {
                    sentActions = new HashMap<>();
                }
                if (!sentActions.containsKey(action)) {
                    sentActions.put(action, true);
                    addOcrBackBody(bodyBean);
                }
            } else {
                addOcrBackBody(bodyBean);
            }
        } catch (Exception e) {

        }

    }

    /**
     * 发送日志
     *
     * @param logBean
     */
    public static void send(final LogBean logBean, boolean checkBatch) {
        try {
            if (logBean != null) {
                /** 不随业务方的数据变化影响 */
                if (checkBatch) {
                    // Below three bodies the bean stays in its bucket, and pending bodies stay
                    // queued.
                    if (checkBatch && logBean.getBody().size() >= 3) {
                        final LogBean uploadBean = new Gson().fromJson(new Gson().toJson(logBean), LogBean.class); ;
                        String stage = uploadBean.getHeader().getStage();
                        // Clearing the stage right after the copy means the next add starts a new
                        // bean instead of appending to the one being uploaded.
                        clearStage(stage);
                        if (pendingBodies != null && pendingBodies.containsKey(stage)) {
                            // Queued bodies go after the new ones and are removed from the map, so
                            // each failure leads to a single retry.
                            uploadBean.getBody().addAll(pendingBodies.remove(stage));
                        }
                        upload(uploadBean);
                    }
                } else {
                    // Immediate mode does the same copy, clear and merge steps, without the size
                    // check.
                    final LogBean uploadBean = new Gson().fromJson(new Gson().toJson(logBean), LogBean.class);;
                    String stage = uploadBean.getHeader().getStage();
                    clearStage(stage);
                    if (pendingBodies != null && pendingBodies.containsKey(stage)) {
                        uploadBean.getBody().addAll(pendingBodies.remove(stage));
                    }
                    upload(uploadBean);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only the four bucketed stages have fields. Confirm, result, unknown or null stage values
     * change nothing.
     */
    public static void clearStage(String stage) {
        if (LogStage.OCR_F.getValue().equals(stage)) {
            ocrFrontLog = null;
        } else if (LogStage.OCR_B.getValue().equals(stage)) {
            ocrBackLog = null;
        } else if (LogStage.LIVE.getValue().equals(stage)) {
            liveLog = null;
        } else if (LogStage.MANUAL.getValue().equals(stage)) {
            manualLog = null;
        }
    }
}
