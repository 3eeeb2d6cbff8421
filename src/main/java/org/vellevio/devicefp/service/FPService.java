package org.vellevio.devicefp.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONObject;
import org.vellevio.devicefp.AnalyseDataTask;
import org.vellevio.devicefp.CommandRunner;
import org.vellevio.devicefp.DebugLog;
import org.vellevio.devicefp.DeviceChecker;
import org.vellevio.devicefp.EncodeUtil;
import org.vellevio.devicefp.FPHandler;
import org.vellevio.devicefp.SceneStartTask;
import org.vellevio.devicefp.SensorRegisterTask;
import org.vellevio.devicefp.SuBinaryCheck;
import org.vellevio.devicefp.TrackDataTask;
import org.vellevio.devicefp.inter.FPCallback;

/**
 * 设备指纹服务：采集设备信息（消息 0 到 6），处理场景事件、登录和跟踪数据，并上传到服务器。
 * startInt 选择请求：0 初始化，1 事件，2 登录，3 跟踪数据。
 */
public class FPService extends Service {

	/**
	 * Both are set only in onCreate. Static methods that use them before the service is created
	 * find null.
	 */
	private static FPService instance;
	private static FPHandler handler;

	/** 回调，以及没有回调时暂存、待 binder 设置回调后交出的结果 */
	static FPCallback callback;
	/**
	 * Each pending kind has one slot. A newer undelivered item overwrites the older one.
	 */
	static String cachedResult;
	static String cachedEvent;
	static String cachedEventArgs;
	static Map<String, String> cachedEventExtras;
	static String cachedMessage;
	static String cachedData;
	static Map<String, String> cachedDataExtras;
	/** setRootUrl 给的根路径，优先于 init 的 url */
	static String rootUrl;
	private static String serverUrl;

	private static String appNum;
	private static String smartId;
	private static String sessionId;
	private static String fpSerialNum;
	private static String lastAccount;
	private static String orgLocalKey;
	private static Long preTs;
	private static Integer isEmu;
	private static Integer isRoot;
	private static final Map<String, Object> fpInfoMap = new HashMap<String, Object>();
	/**
	 * One flag per collection step. isInitDone is true only after all seven are set.
	 */
	private static final boolean[] initFlags = new boolean[7];

	private Timer gyroscopeTimer;
	private Timer accelerometerTimer;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		handler = new FPHandler();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new FPBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or a missing "startInt" gives -1, which matches no case, so nothing runs.
		int startInt = intent == null ? -1 : intent.getIntExtra("startInt", -1);
		switch (startInt) {
			case 0:
				appNum = intent.getStringExtra("app_num");
				// Each init overwrites serverUrl, but getServerUrl still prefers rootUrl when it
				// is set.
				serverUrl = intent.getStringExtra("url");
				startCollect();
				break;
			case 1:
				startScene(intent);
				break;
			case 2:
				login(intent.getIntExtra("loginRst", -1));
				break;
			case 3:
				TrackDataTask track = new TrackDataTask(this);
				// fpSerialNum is read now. If collection has not set it yet, the task gets null.
				track.setSerialNumber(fpSerialNum);
				track.setTrackData(intent.getStringExtra("trackData"));
				track.setSerNum1(intent.getStringExtra("serNum1"));
				track.setSerNum2(intent.getStringExtra("serNum2"));
				track.setSerNum3(intent.getStringExtra("serNum3"));
				track.setApplyId(intent.getStringExtra("applyId"));
				track.setVersion(intent.getStringExtra("version"));
				new Thread(track).start();
				break;
		}
		return START_NOT_STICKY;
	}

	private void startCollect() {
		// The flags are reset so that isInitDone stays false until this run's steps report again.
		preTs = System.currentTimeMillis();
		for (int i = 0; i < initFlags.length; i++) {
			initFlags[i] = false;
		}
		final Context context = this;
		new Thread(new Runnable() {
			public void run() {
				Bundle data = new Bundle();
				data.putInt("is_emu", new DeviceChecker().isEmulator(context) ? 1 : 0);
				ArrayList<String> su = null;
				try {
					su = new CommandRunner().runCommand(new SuBinaryCheck());
				} catch (Exception e) {
					DebugLog.exception(e);
				}
				// Root counts only when the check returned at least one line. An exception or
				// empty output gives 0.
				data.putInt("is_root", su != null && !su.isEmpty() ? 1 : 0);
				String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				// A null ANDROID_ID is concatenated as the text "null". id_smart stays the same
				// across runs on one device, while id_sessn is new on each collection run.
				data.putString("id_smart", EncodeUtil.md5(androidId + Build.FINGERPRINT));
				data.putString("id_sessn", UUID.randomUUID().toString());
				Message msg = Message.obtain();
				msg.what = 0;
				msg.setData(data);
				// Uses the handler created in onCreate, so the service must already be created.
				handler.sendMessage(msg);
			}
		}).start();
		new Thread(new Runnable() {
			public void run() {
				Map<String, Object> build = new HashMap<String, Object>();
				build.put("brand", Build.BRAND);
				build.put("model", Build.MODEL);
				build.put("manufacturer", Build.MANUFACTURER);
				build.put("osVersion", Build.VERSION.RELEASE);
				build.put("sdkInt", Build.VERSION.SDK_INT);
				handler.sendMessage(Message.obtain(handler, 1, build));

				DisplayMetrics dm = context.getResources().getDisplayMetrics();
				Map<String, Object> env = new HashMap<String, Object>();
				env.put("screenWidth", dm.widthPixels);
				env.put("screenHeight", dm.heightPixels);
				env.put("language", Locale.getDefault().toString());
				env.put("timeZone", TimeZone.getDefault().getID());
				env.put("packageName", context.getPackageName());
				handler.sendMessage(Message.obtain(handler, 2, env));
			}
		}).start();
		new Thread(new Runnable() {
			public void run() {
				Map<String, Object> gravity = new HashMap<String, Object>();
				SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
				// A missing sensor service or gravity sensor is sent as an empty name, not as an
				// absent key.
				Sensor gravitySensor = sm == null ? null : sm.getDefaultSensor(Sensor.TYPE_GRAVITY);
				gravity.put("gravity", gravitySensor == null ? "" : gravitySensor.getName());
				handler.sendMessage(Message.obtain(handler, 3, gravity));

				Map<String, Object> location = new HashMap<String, Object>();
				// getLastKnownLocation can throw, for example without location permission. It is
				// caught so that message 4 is still sent, possibly with an empty map.
				try {
					LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
					// GPS is tried first. The network provider is used only when GPS has no fix.
					Location lastLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if (lastLocation == null) {
						lastLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					}
					if (lastLocation != null) {
						location.put("lstLongitude", lastLocation.getLongitude());
						location.put("lstLatitude", lastLocation.getLatitude());
					}
				} catch (Exception e) {
					DebugLog.exception(e);
				}
				handler.sendMessage(Message.obtain(handler, 4, location));
			}
		}).start();
		new Thread(new SensorRegisterTask(this)).start();
	}

	private void startScene(Intent intent) {
		lastAccount = intent.getStringExtra("user_name");
		orgLocalKey = intent.getStringExtra("org_local_key");
		SceneStartTask task = new SceneStartTask(this);
		task.setAccount(lastAccount);
		// A missing or non-numeric "scene" throws NumberFormatException here, before the task
		// starts.
		task.setScene(Integer.valueOf(intent.getStringExtra("scene")));
		task.setSceneTs(System.currentTimeMillis());
		// 位置标志：1 当前位置，0 上次位置，2 没有位置
		Integer locCollect = (Integer) fpInfoMap.get("locCollectFlag");
		// 2 is the value used when no location flag has been recorded yet.
		task.setLocalFlag(locCollect == null ? 2 : locCollect);
		task.setSerNum1(intent.getStringExtra("ser_num1"));
		task.setSerNum2(intent.getStringExtra("ser_num2"));
		task.setSerNum3(intent.getStringExtra("ser_num3"));
		task.setApplyId(intent.getStringExtra("applyId"));
		task.setVersion(intent.getStringExtra("version"));
		new Thread(task).start();
	}

	private void login(int loginRst) {
		// lastAccount comes from the latest scene event. commit() writes synchronously, so
		// notifyMessage below reads back this loginRst.
		getSharedPreferences("org.vellevio.devicefp", Context.MODE_PRIVATE).edit()
				.putString("LastUserName", EncodeUtil.md5(lastAccount + "qwerty"))
				.putInt("LastLoginResult", loginRst)
				.putString("LastSdkVersion", "V2.2.12.0")
				.putString("LastSerialNum", fpSerialNum)
				.commit();
		if (callback != null) {
			notifyMessage(this, "LOGIN");
		} else {
			// Only the message name is kept. The login result is read from preferences when it is
			// replayed, so a later login replaces it.
			cachedMessage = "LOGIN";
		}
	}

	public static void onSceneEvent(int localFlag, String fpSerialNum, String locEnrstEcy, long sceneTs, int scene,
			String serNum1, String serNum2, String serNum3, String applyId, String version) {
		AnalyseDataTask task = new AnalyseDataTask();
		task.setLocalFlag(localFlag);
		task.setSerialNumber(fpSerialNum);
		task.setLocEnrst(locEnrstEcy);
		task.setSceneTs(sceneTs);
		task.setScene(scene);
		task.setSerNum1(serNum1);
		task.setSerNum2(serNum2);
		task.setSerNum3(serNum3);
		task.setApplyId(applyId);
		task.setVersion(version);
		new Thread(task).start();
	}

	public static void uploadAnalyseData(String payload, Timer timer, long threadId, String url) {
		// The timer is cancelled only on success. A null answer leaves it running for a later
		// attempt.
		String answer = post(payload, url, threadId);
		if (answer != null) {
			timer.cancel();
			Map<String, String> extras = new HashMap<String, String>();
			// fpSerialNum is read at delivery time, not when the upload was scheduled.
			extras.put("fpSerialNum", fpSerialNum);
			deliverEvent("EVENT", answer, extras);
		}
	}

	public static void uploadTrackData(String payload, Timer timer, long threadId, String url) {
		String answer = post(payload, url, threadId);
		if (answer != null) {
			timer.cancel();
			Map<String, String> extras = new HashMap<String, String>();
			extras.put("fpSerialNum", fpSerialNum);
			deliverData(answer, extras);
		}
	}

	/** POST 加密数据；服务器接受（HTTP 200）时返回其应答，否则返回 null，由定时器重试 */
	private static String post(String payload, String url, long threadId) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Each timeout is 5 s. The read timeout applies to each blocking read, not to the
			// whole response.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(payload.getBytes("UTF-8"));
			// The body must be fully written and closed before getResponseCode sends the request.
			out.close();
			int code = conn.getResponseCode();
			// Only 200 counts as accepted. Any other status, other 2xx codes included, returns
			// null.
			if (code != HttpURLConnection.HTTP_OK) {
				DebugLog.warn("upload " + threadId + " refused: " + code + " " + url);
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				body.write(buf, 0, n);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the server declares.
			return body.toString("UTF-8");
		} catch (Exception e) {
			DebugLog.errorWithThrowable("upload " + threadId + " failed: " + url, e);
			return null;
		} finally {
			// Runs on every path, including the early return and the exception.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void deliverEvent(final String flag, final String answer, final Map<String, String> extras) {
		// The callback and the cached fields are touched only on the handler's thread, not on the
		// upload thread.
		handler.post(new Runnable() {
			public void run() {
				if (callback != null) {
					notifyEvent(instance, flag, answer, extras);
				} else {
					// The answer and its extras are kept together so that setCallback can replay
					// them as one event.
					cachedEvent = flag;
					cachedEventArgs = answer;
					cachedEventExtras = extras;
				}
			}
		});
	}

	private static void deliverData(final String answer, final Map<String, String> extras) {
		handler.post(new Runnable() {
			public void run() {
				if (callback != null) {
					notifyData(instance, answer, extras);
				} else {
					cachedData = answer;
					cachedDataExtras = extras;
				}
			}
		});
	}

	/** 服务器应答（JSON 对象）转为回调的结果 */
	private static Map<String, String> toResult(String answer, Map<String, String> extras) {
		// Extras go in first, so a server key with the same name, such as fpSerialNum, replaces
		// the extra.
		Map<String, String> result = new HashMap<String, String>();
		if (extras != null) {
			result.putAll(extras);
		}
		try {
			// If the answer is not a JSON object, the result holds only the extras.
			JSONObject obj = new JSONObject(answer);
			Iterator<String> keys = obj.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Values that are not strings are stored in their string form.
				result.put(key, obj.optString(key));
			}
		} catch (Exception e) {
			DebugLog.exception(e);
		}
		return result;
	}

	public static void notifyCallback(FPCallback cb, String flag) {
		Map<String, String> result = new HashMap<String, String>();
		// Both are null until setSmartId and setSessionId have been called.
		result.put("id_smart", smartId);
		result.put("id_sessn", sessionId);
		cb.callback(flag, result);
	}

	public static void postStatus(String status) {
		// Only cached here. It reaches a callback when setCallback replays it.
		cachedResult = status;
	}

	static void notifyResult(FPService service, String status) {
		notifyCallback(callback, status);
	}

	static void notifyEvent(FPService service, String flag, String answer, Map<String, String> extras) {
		// Callers check that callback is not null before calling.
		callback.callback(flag, toResult(answer, extras));
	}

	static void notifyMessage(FPService service, String message) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("loginRst", String.valueOf(service.getSharedPreferences("org.vellevio.devicefp", Context.MODE_PRIVATE).getInt("LastLoginResult", -1)));
		callback.callback(message, result);
	}

	static void notifyData(FPService service, String answer, Map<String, String> extras) {
		callback.callback("TRACK", toResult(answer, extras));
	}

	static void setCachedResult(String result) {
		cachedResult = result;
	}

	static FPService getInstance() {
		return instance;
	}

	public static FPCallback getCallback() {
		return callback;
	}

	public static Handler getHandler() {
		return handler;
	}

	public static Context getContext() {
		return instance;
	}

	public static String getServerUrl() {
		// A root URL from setRootUrl always wins over the init url.
		return rootUrl != null ? rootUrl : serverUrl;
	}

	public static Timer getGyroscopeTimer(FPService service) {
		return service.gyroscopeTimer;
	}

	public static void setGyroscopeTimer(FPService service, Timer timer) {
		service.gyroscopeTimer = timer;
	}

	public static Timer getAccelerometerTimer(FPService service) {
		return service.accelerometerTimer;
	}

	public static void setAccelerometerTimer(FPService service, Timer timer) {
		service.accelerometerTimer = timer;
	}

	public static String getSerialHead() {
		return appNum;
	}

	public static String getSerialMiddle() {
		return smartId;
	}

	public static String getSerialTail() {
		return sessionId;
	}

	public static void setFpSerialNum(String serialNum) {
		fpSerialNum = serialNum;
	}

	public static void setInitFlag0(boolean done) {
		initFlags[0] = done;
	}

	public static void setInitFlag1(boolean done) {
		initFlags[1] = done;
	}

	public static void setInitFlag2(boolean done) {
		initFlags[2] = done;
	}

	public static void setInitFlag3(boolean done) {
		initFlags[3] = done;
	}

	public static void setInitFlag4(boolean done) {
		initFlags[4] = done;
	}

	public static void setInitFlag5(boolean done) {
		initFlags[5] = done;
	}

	public static void setInitFlag6(boolean done) {
		initFlags[6] = done;
	}

	public static boolean isInitDone() {
		// Also false while a startCollect run has not yet had all its steps report.
		for (boolean done : initFlags) {
			if (!done) {
				return false;
			}
		}
		return true;
	}

	public static void setIsEmu(Integer emu) {
		isEmu = emu;
	}

	public static Integer getIsEmu() {
		return isEmu;
	}

	public static void setIsRoot(Integer root) {
		isRoot = root;
	}

	public static Integer getIsRoot() {
		return isRoot;
	}

	public static void setSmartId(String id) {
		smartId = id;
	}

	public static void setSessionId(String id) {
		sessionId = id;
	}

	public static Map<String, Object> getFpInfoMap() {
		// Returns the shared live map, so every caller sees and changes the same entries.
		return fpInfoMap;
	}

	public static Long getPreTs() {
		return preTs;
	}

	public static String getOrgLocalKey() {
		return orgLocalKey;
	}

	/**
	 * 接口 继承android Binder 来应用绑定到服务  帮助类 binder类
	 */
	public static class FPBinder extends Binder {
		/**
		 * The service that created this binder.
		 */
		final FPService service;

		FPBinder(FPService service) {
			this.service = service;
		}

		/**
		 * 设置服务回调，并把已缓存的数据交给回调处理
		 */
		public void setCallback(FPCallback callback) {
			// A null callback is ignored. The existing callback and cached data stay as they are.
			if (callback == null) return;
			// Stored before the replay, because the notify methods read FPService.callback, not
			// this parameter.
			FPService.callback = callback;
			// Each cached item is delivered to the new callback and then cleared, so it is delivered
			// at most once. The order is fixed: result, event, message, data.
			if (!TextUtils.isEmpty(FPService.cachedResult)) {
				FPService.notifyResult(FPService.getInstance(), FPService.cachedResult);
				FPService.setCachedResult(null);
			}
			if (!TextUtils.isEmpty(FPService.cachedEvent)) {
				// The event is replayed with its saved arguments and extras. All three are cleared
				// together afterwards.
				FPService.notifyEvent(FPService.getInstance(), FPService.cachedEvent, FPService.cachedEventArgs, FPService.cachedEventExtras);
				FPService.cachedEvent = null;
				FPService.cachedEventArgs = null;
				FPService.cachedEventExtras = null;
			}
			if (!TextUtils.isEmpty(FPService.cachedMessage)) {
				FPService.notifyMessage(FPService.getInstance(), FPService.cachedMessage);
				FPService.cachedMessage = null;
			}
			if (!TextUtils.isEmpty(FPService.cachedData)) {
				// Data and its extras are delivered together and cleared together.
				FPService.notifyData(FPService.getInstance(), FPService.cachedData, FPService.cachedDataExtras);
				FPService.cachedData = null;
				FPService.cachedDataExtras = null;
			}
		}

		/**
		 * 设置服务根目录的设置
		 */
		public void setRootUrl(String rootUrl) {
			// Stored without any checks. FPAgent.setRootUrl performs the trimming and validation
			// before calling this.
			FPService.rootUrl = rootUrl;
		}
	}
}
