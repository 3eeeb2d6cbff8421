package com.belnelor.shopkeeper.jsbridge;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.belnelor.jsbridge.JsBridgeActivity;
import com.belnelor.jsbridge.base.PermissionCallback;
import com.belnelor.shopkeeper.MainApplication;
import com.belnelor.shopkeeper.R;
import com.belnelor.shopkeeper.base.util.FileUtil;
import com.belnelor.shopkeeper.base.util.LogUtil;
import com.belnelor.shopkeeper.base.view.dialog.ActionSheetDialog;
import com.belnelor.shopkeeper.config.UpdateChecker;
import com.belnelor.shopkeeper.config.WebResourceManager;
import com.belnelor.shopkeeper.http.result.VersionResult;
import com.belnelor.shopkeeper.jsbridge.handlers.ImageBridge;
import com.belnelor.shopkeeper.jsbridge.handlers.DeviceBridge;
import com.belnelor.shopkeeper.jsbridge.handlers.IdentityVerifyPlugin;
import com.belnelor.shopkeeper.jsbridge.handlers.LocationPlugin;
import com.belnelor.shopkeeper.jsbridge.handlers.OpenPlugin;
import com.belnelor.shopkeeper.jsbridge.handlers.PdfPlugin;
import com.belnelor.shopkeeper.jsbridge.handlers.CameraPlugin;
import com.belnelor.shopkeeper.jsbridge.handlers.CaptureHandler;
import com.belnelor.shopkeeper.jsbridge.handlers.WeChatShareHandler;
import com.belnelor.shopkeeper.jsbridge.handlers.LivenessHandler;
import com.belnelor.shopkeeper.jsbridge.handlers.UdeskChatHandler;
import com.belnelor.shopkeeper.jsbridge.handlers.VideoPlugin;
import com.belnelor.shopkeeper.jsbridge.handlers.WebViewBridge;
import com.belnelor.shopkeeper.jsbridge.handlers.PermissionBridge;
import com.belnelor.shopkeeper.jsbridge.handlers.AccountBridge;
import com.belnelor.shopkeeper.jsbridge.handlers.TrackBridge;
import com.belnelor.shopkeeper.jsbridge.handlers.FpBridge;
import com.belnelor.shopkeeper.jsbridge.handlers.RequestBridge;
import com.belnelor.shopkeeper.jsbridge.bridge.LivenessBridge;
import com.belnelor.shopkeeper.service.SafetyService;
import com.belnelor.shopkeeper.thirdpart.umeng.UMHBAnalyticsSDK;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JsWebViewActivity extends JsBridgeActivity {
	private UpdateChecker dialogHelper;

	private boolean historyClearPending;
	private String unionPayCode;

	private static final String[] chooserOptions = { "相机", "相册" };

	private ValueCallback<Uri> uploadMessage;
	private ValueCallback<Uri[]> uploadMessages;
	private WebChromeClient.FileChooserParams fileChooserParams;
	private ActionSheetDialog actionSheet;

	private static String creditAuthUrl = "https://credit.feitaikeji.com/credit/authpage/pbccrc_detail/authorization";

	@Override
	protected void registerPlugins() {
		super.registerPlugins();

		registerPlugin("BasicPlugin", WebViewBridge.class);
		registerPlugin("PhotoPlugin", CameraPlugin.class);
		registerPlugin("CollectionPlugin", PermissionBridge.class);
		registerPlugin("ScanPlugin", CaptureHandler.class);
		registerPlugin("AppPlugin", AccountBridge.class);
		registerPlugin("LivenessPlugin", IdentityVerifyPlugin.class);
		registerPlugin("UdeskPlugin", UdeskChatHandler.class);
		registerPlugin("LocationPlugin", LocationPlugin.class);
		registerPlugin("SharePlugin", WeChatShareHandler.class);
		registerPlugin("GrowingPlugin", TrackBridge.class);
		registerPlugin("FPAgentPlugin", FpBridge.class);
		registerPlugin("JPushPlugin", DeviceBridge.class);
		registerPlugin("TSBankPlugin", LivenessHandler.class);
		registerPlugin("PDFPlugin", PdfPlugin.class);
		registerPlugin("MoxiePlugin", OpenPlugin.class);
		registerPlugin("VideoPlugin", VideoPlugin.class);
		registerPlugin("ImagePlugin", ImageBridge.class);
		registerPlugin("HttpPlugin", RequestBridge.class);
	}

	@Override
	protected void initView() {
		super.initView();
		webView.getSettings().setAllowFileAccessFromFileURLs(false);
		webView.setWebViewClient(new WebClient());
		webView.setWebChromeClient(new ChromeClient());

		webView.addJavascriptInterface(new LivenessBridge(webView), "YLNativeCall");

	}


	public UpdateChecker getDialogHelper() {
		if (dialogHelper == null) {
			dialogHelper = new UpdateChecker(this);
		}
		return dialogHelper;
	}

	@Override
	public void initData(Intent intent) {
		String url = intent.getStringExtra("url");
		LogUtil.logInfo("JsWebViewActivity.initData url = " + url);
		if (url.trim().toLowerCase().startsWith("file:")) {
			if (url.startsWith(WebResourceManager.getInstance(this)
					.getBaseUrl())) {
				super.initData(intent);
			} else {
				Toast.makeText(this, R.string.warn_url_error, Toast.LENGTH_LONG)
						.show();
			}
		} else if (url.endsWith(".apk")) {
			Toast.makeText(this, R.string.warn_apk_not_download, Toast.LENGTH_LONG).show();
		} else {
			super.initData(intent);
		}
	}

	public void onVersionResult(VersionResult result) {
		getDialogHelper().handleVersion(result);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 205
				|| requestCode == 203) {
			handleChooserResult(resultCode, data);
		} else if (requestCode == 204) {
			handleCameraResult(resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onPause() {
		MainApplication.getInstance().setSafetyEnabled(true);
		super.onPause();
		MobclickAgent.onPause(this);
		if (isFinishing()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				CookieManager.getInstance().removeAllCookies(null);
			} else {
				CookieManager.getInstance().removeAllCookie();
			}
			if (dialogHelper != null) {
				dialogHelper.dispose();
			}
			FileUtil.deleteRecursively(getTempDirPath());
		}
	}

	@Override
	protected void onResume() {
		MainApplication.getInstance().setSafetyEnabled(false);
		super.onResume();
		MobclickAgent.onResume(this);
		startService(new Intent(this, SafetyService.class));
	}

	@Override
	public void onBackPressed() {
	}

	public void checkVersion(boolean showLoading) {
		getDialogHelper().checkVersion(showLoading);
	}

	public void setHistoryClearPending(boolean pending) {
		this.historyClearPending = pending;
	}

	private boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	private void requestCameraForVideo() {
		requestPermission(Manifest.permission.CAMERA,
				new PermissionCallback() {
					@Override
					public void onDenied(List<String> deniedPermissions) {
						showTip(R.string.warn_burst_image_failed);
						handleChooserResult(Activity.RESULT_CANCELED, null);
					}

					@Override
					public void onSuccess() {
						openVideoCapture();
					}
				});
	}

	private String getFileProviderAuthority() {
		return getPackageName() + ".fileprovider";
	}

	private String getTempDirPath() {
		return getExternalCacheDir().getPath()
				+ File.separator
				+ "jsbridge"
				+ File.separator;
	}

	private void openImagePicker() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, 205);
	}

	private void openImageCapture() {
		final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (intent.resolveActivity(getPackageManager()) != null && isExternalStorageMounted()) {
			File originalFile = new File(getTempDirPath(), "temp.jpg");
			if (originalFile.exists()) {
				com.belnelor.jsbridge.util.FileUtil.deleteRecursive(originalFile);
			}
			com.belnelor.jsbridge.util.FileUtil.createFile(originalFile);
			if (originalFile.exists()) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							FileProvider.getUriForFile(this,
									getFileProviderAuthority(),
									originalFile));
				} else {
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(originalFile));
				}
				startActivityForResult(intent, 204);
			} else {
				requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
						new PermissionCallback() {
							@Override
							public void onDenied(List<String> deniedPermissions) {
								showTip(R.string.warn_save_tempfile_failed);
								handleChooserResult(Activity.RESULT_CANCELED, null);
							}

							@Override
							public void onSuccess() {
								startActivityForResult(intent, 204);
							}
						});
			}
		} else {
			showTip(R.string.warn_select_camera_failed);
			handleChooserResult(Activity.RESULT_CANCELED, null);
		}
	}

	private void openVideoCapture() {
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		if (intent.resolveActivity(getPackageManager()) != null) {
			int MAX_DURATION = 10;
			intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, MAX_DURATION);
			startActivityForResult(intent, 203);
		} else {
			showTip(R.string.warn_select_camera_failed);
			handleChooserResult(Activity.RESULT_CANCELED, null);
		}
	}

	private void showChooserSheet() {
		if (actionSheet == null) {
			actionSheet = new ActionSheetDialog(this) {
				@Override
				public void onClick(View view) {
					if (view.getId() == R.id.item_select_cancel) {
						actionSheet.dismissSheet();
						handleChooserResult(Activity.RESULT_CANCELED, null);
					} else {
						actionSheet.dismissSheet();
						int index = (Integer) view.getTag();
						switch (index) {
							case 0:
								requestCameraAndStorage();
								break;
							case 1:
								openImagePicker();
								break;
							default:
								handleChooserResult(Activity.RESULT_CANCELED, null);
								break;
						}
					}
				}
			};
			actionSheet.setSheetCancelable(false);
			actionSheet.setItems(chooserOptions);
		}
		actionSheet.showSheet();
	}

	private void requestCameraAndStorage() {
		requestPermissions(new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE },
				new PermissionCallback() {
					@Override
					public void onDenied(List<String> deniedPermissions) {
						int resId = 0;
						switch (deniedPermissions.get(0)) {
							case Manifest.permission.CAMERA:
								resId = R.string.warn_burst_image_failed;
								break;
							case Manifest.permission.WRITE_EXTERNAL_STORAGE:
								resId = R.string.warn_save_tempfile_failed;
								break;
						}
						if (resId != 0) {
							showTip(resId);
						}
						handleChooserResult(Activity.RESULT_CANCELED, null);
					}

					@Override
					public void onSuccess() {
						openImageCapture();
					}
				});
	}

	private void handleChooserResult(int resultCode, Intent data) {
		if (uploadMessage != null) {
			if (resultCode == Activity.RESULT_OK
					&& data != null
					&& data.getData() != null) {
				uploadMessage.onReceiveValue(data.getData());
			} else {
				uploadMessage.onReceiveValue(null);
			}
			uploadMessage = null;
		} else if (fileChooserParams != null && uploadMessages != null) {
			deliverFileChooserResult(resultCode, data);
		}
	}

	private void handleCameraResult(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			try {
				File originalFile = new File(getTempDirPath(), "temp.jpg");
				if (originalFile.exists()) {
					Uri uri;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						uri = FileProvider.getUriForFile(this,
								getFileProviderAuthority(),
								originalFile);
					} else {
						uri = Uri.fromFile(originalFile);
					}
					if (data == null) {
						data = new Intent();
					}
					data.setData(uri);
				} else {
					Bitmap bitmap = (Bitmap) data.getExtras().get("data");
					String path = MediaStore.Images.Media.insertImage(
							getContentResolver(),
							bitmap,
							null,
							null);
					data.setData(Uri.parse(path));
				}
				handleChooserResult(resultCode, data);
			} catch (Exception ex) {
				showTip(R.string.warn_select_photo_failed);
				handleChooserResult(Activity.RESULT_CANCELED, null);
				com.belnelor.jsbridge.util.FileUtil.deleteFile(getTempDirPath(), "temp.jpg");
				LogUtil.logError(ex);
			}
		} else {
			handleChooserResult(resultCode, data);
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void deliverFileChooserResult(int resultCode, Intent data) {
		Uri[] results =
				WebChromeClient.FileChooserParams.parseResult(resultCode, data);
		uploadMessages.onReceiveValue(results);
		uploadMessages = null;
	}

	private String appendQueryParams(String url, Map<String, Object> params) {
		StringBuilder requestParams = new StringBuilder();
		Iterator<String> iter = params.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			requestParams.append(key).append("=").append(params.get(key).toString()).append("&");
		}
		String query = requestParams.toString();
		query = query.substring(0, query.length() - 1);
		if (url.contains("?")) {
			return url + "&" + query;
		}
		return url + "?" + query;
	}

	public class WebClient extends JsBridgeActivity.BridgeWebViewClient {

		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
			if (historyClearPending) {
				historyClearPending = false;
				JsWebViewActivity.this.webView.clearHistory();
				JsWebViewActivity.this.webView.clearCache(true);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (url != null && url.startsWith("https://mcashier.95516.com/mobile/zh_CN/verify.action")) {
				view.loadUrl("javascript:setInterval(function(){" +
						"var e = document.getElementsByClassName(\"money\");" +
						"if (e.length > 0) {" +
						"       var n = e[0].innerText;" +
						"       window.location.href = \"http://union_pay_code/\" + n" +
						"   }},1e3);");
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				LogUtil.logInfo("JsWebViewClient.shouldOverrideUrlLoading url = " + url);
				String decodedUrl = URLDecoder.decode(url, "UTF-8");
				if (url.startsWith("umanalytics")) {
					UMHBAnalyticsSDK jsAnalytics = UMHBAnalyticsSDK
							.getInstance(JsWebViewActivity.this);
					jsAnalytics.execute(decodedUrl, view);
					return false;
				}

				if (url.startsWith("alipay") || url.startsWith("alipays:")) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception e) {
						showTip(R.string.warn_open_alipay_error);
					}
					return true;
				}
				if (url.startsWith("weixin://wap/pay?")) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception ex) {
						showTip(R.string.warn_open_wechat_failed);
					}
					return true;
				}
				if (url.endsWith(".apk")) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception ex) {
						LogUtil.logError(ex);
					}
					return true;
				}
				if (url.startsWith("http://union_pay_code/")) {
					unionPayCode = url.substring(22);
					return true;
				}
				if (url.startsWith(creditAuthUrl)) {
					Map<String, Object> params = new HashMap<>();
					if (unionPayCode != null && unionPayCode.length() > 0) {
						params.put("union_pay_code", unionPayCode);
					} else {
						params.put("t", System.currentTimeMillis());
					}

					url = appendQueryParams(url, params);  //补全参数后重新加载
					view.loadUrl(url);
					return true;
				}

				if (url.trim().toLowerCase().startsWith("file:")) {
					if (!url.trim().startsWith(WebResourceManager
							.getInstance(JsWebViewActivity.this)
							.getBaseUrl())) {
						Toast.makeText(JsWebViewActivity.this, R.string.warn_url_error,
								Toast.LENGTH_LONG).show();
						return true;
					}
				}
			} catch (Exception ex) {
				LogUtil.logError(ex);
			}

			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	public class ChromeClient extends JsBridgeActivity.BridgeChromeClient {

		@Override
		public void onGeolocationPermissionsShowPrompt(
				final String origin,
				final GeolocationPermissions.Callback callback) {
			// The user decides for each origin; nothing is remembered.
			new AlertDialog.Builder(JsWebViewActivity.this, R.style.CustomDialog)
					.setMessage(getString(R.string.location_permission_prompt, origin))
					.setCancelable(false)
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							callback.invoke(origin, false, false);
						}
					})
					.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							callback.invoke(origin, true, false);
						}
					})
					.show();
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@Override
		public boolean onShowFileChooser(
				WebView webView,
				ValueCallback<Uri[]> filePathCallback,
				FileChooserParams fileChooserParams) {
			if (fileChooserParams.getAcceptTypes().length == 1) {
				if ("video/*".equals(fileChooserParams.getAcceptTypes()[0])) {
					uploadMessages = filePathCallback;
					JsWebViewActivity.this.fileChooserParams = fileChooserParams;
					requestCameraForVideo();
					return true;
				} else if ("image/*".equals(fileChooserParams.getAcceptTypes()[0])) {
					uploadMessages = filePathCallback;
					JsWebViewActivity.this.fileChooserParams = fileChooserParams;
					showChooserSheet();
					return true;
				}
			}
			return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
		}
	}
}
