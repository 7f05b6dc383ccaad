/*
 * Process-wide singleton that holds the current Activity, the parsed configuration and handler
 * references, and fans each lifecycle event out to registered IActivityCallback objects.
 * initWithConfig parses a JSON string into a KGSDKConfig, applies the log switch and initialises
 * the social helpers with the stored activity, which stays null until a lifecycle call sets it.
 * The data string of the launch or new intent is kept and replayed to a deep-link handler
 * registered later. A pending delayedTask runs on the UI thread at the next setContext.
 */
package com.lorlabex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.lorlabex.sdk.Social.KGGooglePlusHelper;
import com.lorlabex.sdk.Social.KGPlayGamesHelper;
import com.lorlabex.sdk.Social.KGTwitterHelper;
import com.lorlabex.sdk.Social.KGVKHelper;
import com.lorlabex.sdk.Social.KGVKNewHelper;
import com.lorlabex.sdk.Utils.KGDevice;
import com.lorlabex.sdk.Utils.ReflectionUtils;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGActivityLifecycle;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

import java.util.ArrayList;
import java.util.List;

import kg.sdk.core.Version;

import org.json.JSONObject;

public class KGSDK {

	private Activity context;
	private KGSDKConfig config;
	/**
	 * Run once on the UI thread at the next setContext call, then cleared.
	 */
	private Runnable delayedTask;
	private List<IActivityCallback> activityCallbacks;
	private DeepLinkHandler deepLinkHandler = null;
	private KGSDKLogHandler kgsdkLogHandler = null;
	/**
	 * Data string of the latest launch or new intent, possibly null. It is kept so that a
	 * DeepLinkHandler registered after onCreate still receives it.
	 */
	private String currentIntentDataString = null;
	
	public static final String SDK_VERSION = "2.0";

	private static KGSDK instance;
	private static final String LOG_TAG = "KGSDK";

	public static KGSDK getInstance() {
		// Creation is lazy and unsynchronized, so the first call should come from a single thread,
		// as it does from the activity's onCreate.
		if (instance == null) {
			instance = new KGSDK();
		}
		return instance;
	}

	private KGSDK() {
		Version.print();

		activityCallbacks = new ArrayList<>(1);
		// Invoked by reflection with every exception swallowed, so an absent or failing class does
		// not stop construction.
		try {
			ReflectionUtils.invokeStaticMethod("com.lorlabex.obterex.funbase.FunBaseAgent", "getInstance", null);
		} catch (Exception e) {
		}
	}

	public KGSDKConfig getConfig() {
		return config;
	}

	public Activity getContext() {
		return context;
	}
	
	public DeepLinkHandler getDeepLinkHandler() { return deepLinkHandler; }

	public KGSDKLogHandler getKGSDKLogHandler() { return kgsdkLogHandler; }
	
	public void initWithConfig(String jsonConfig) {

		// A failure here is logged and does not stop the config parsing below.
		try{
			KGDevice.initDeviceInfo();
		} catch (Throwable t) {
			Log.w(LOG_TAG, "init device Info fail", t);
		}

		try {
			KGSDKConfig kgSdkConfig = new KGSDKConfig();

			// Malformed JSON throws here. The outer catch logs it and sends t.toString() to the
			// log handler, and this.config keeps its earlier value.
			JSONObject config = new JSONObject(jsonConfig);
			kgSdkConfig.setConfigJson(config);

			// Each known key is copied only when present, so an absent key leaves its field null.
			// The full JSON stays available through setConfigJson for the opt lookups.
			if (config.has(KGSDKConfig.GCM_SENDER_ID)) {
				kgSdkConfig.setGcmSenderId(config.getString(KGSDKConfig.GCM_SENDER_ID));
			}

			if (config.has(KGSDKConfig.GOOGLE_CLIENT_ID_KEY)) {
				kgSdkConfig.setGoogleClientId(config.getString(KGSDKConfig.GOOGLE_CLIENT_ID_KEY));
			}

			if (config.has(KGSDKConfig.GOOGLE_PLAY_IAP_BASE64_KEY)) {
				kgSdkConfig.setGooglePlayIAPBase64Key(config.getString(KGSDKConfig.GOOGLE_PLAY_IAP_BASE64_KEY));
			}

			if (config.has(KGSDKConfig.VK_APP_ID)) {
				kgSdkConfig.setVkAppId(config.getString(KGSDKConfig.VK_APP_ID));
			}

			if (config.has(KGSDKConfig.WECHAT_APP_ID)) {
				kgSdkConfig.setWechatAppId(config.getString(KGSDKConfig.WECHAT_APP_ID));
			}

			if (config.has(KGSDKConfig.WECHAT_APP_SECRET)) {
				kgSdkConfig.setWechatAppSecret(config.getString(KGSDKConfig.WECHAT_APP_SECRET));
			}
			try {
				if (config.has("logEnable")) {
					// Only the integer 1 turns logging on, and any other number turns it off. A
					// value that cannot be read as an int throws into the catch below and leaves
					// the log setting unchanged.
					boolean isEnable = config.getInt("logEnable") == 1;
					setLogEnable(isEnable);
				}
			} catch (Exception ex) {
				Log.w(LOG_TAG, "[initWithConfig]==> set log enable failed", ex);
			}
			// Stored before the helper inits, so a helper failure below does not lose the parsed
			// config.
			this.config = kgSdkConfig;

			try {
				// Each helper has its own try, so one failing init does not skip the rest.
				// this.context is null if no lifecycle call has set it yet.
				KGGooglePlusHelper.getInstance().googlePlusHelperInit(this.context);
			} catch (Throwable tr) {
				Log.e(LOG_TAG, "GooglePlus init fail", tr);
			}

			try {
				KGPlayGamesHelper.getInstance().playGamesInit(this.context);
			} catch (Throwable tr) {
				Log.e(LOG_TAG, "PlayGames init fail", tr);
			}

			try {
				KGVKHelper.getInstance().vkHelperInit(this.context);
			} catch (Throwable tr) {
				Log.e(LOG_TAG, "VK init fail", tr);
			}

			try {
				KGVKNewHelper.getInstance().vkHelperInit(this.context);
			} catch (Throwable tr) {
				Log.e(LOG_TAG, "VK init fail", tr);
			}

			try {
				// Twitter gets the "twitter" entry of the raw JSON through JsonUtil.optJObject
				// rather than a KGSDKConfig field.
				KGTwitterHelper.getInstance().initWithConfig(JsonUtil.optJObject(config, "twitter"));
			} catch (Throwable t) {
				Log.e(LOG_TAG, "Twitter init fail", t);
			}

			// Only the key names are logged; the config holds app secrets
			KGLog.i(LOG_TAG, "[KGSDK] initWithConfig this.config keys: ", config.names());
			// The success message reaches only a handler registered before this call.
			if( kgsdkLogHandler != null) {
				kgsdkLogHandler.sdkLogCallback("native sdk init success.");
			}

		} catch (Throwable t) {
			KGLog.w("[sdk-log]", "[KGSDK|initWithConfig] parse failed", t);
			if( kgsdkLogHandler != null) {
				kgsdkLogHandler.sdkLogCallback(t.toString());
			}
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (activityCallbacks != null) {

			// Callbacks run in registration order. An exception from one stops the loop and
			// propagates to the calling activity.
			for (IActivityCallback cb : activityCallbacks) {
				cb.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	public void onBackPressed() {
		if (activityCallbacks != null) {

			for (IActivityCallback cb : activityCallbacks) {
				cb.onBackPressed();
			}
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		if (activityCallbacks != null) {

			for (IActivityCallback cb : activityCallbacks) {
				cb.onConfigurationChanged(newConfig);
			}
		}
	}

	public void onCreate(Activity activity) {
		setContext(activity);
		KGDevice.initializeGooglePlayAdId(context);
		String dataString = activity.getIntent().getDataString();
		currentIntentDataString = dataString;
		// The data string is delivered now if a handler exists; otherwise it is only remembered
		// for setDeepLinkHandler.
		if (deepLinkHandler != null && dataString != null)
		{
			deepLinkHandler.receiveDeepLinkMessage(dataString);
		}
		if (activityCallbacks != null) {

			for (IActivityCallback cb : activityCallbacks) {
				cb.onCreate();
			}
		}
	}

	public void onDestroy(Activity activity) {
		setContext(activity);
		if (activityCallbacks != null) {

			for (IActivityCallback cb : activityCallbacks) {
				cb.onDestroy();
			}
		}
	}

	public void onNewIntent(Intent intent) {
		// Unlike the other lifecycle methods this does not call setContext, so it uses the context
		// stored earlier.
		KGDevice.initializeGooglePlayAdId(context);
		KGActivityLifecycle.instance().onNewIntent(KGTools.getActivity(), intent);
		String dataString = intent.getDataString();
		currentIntentDataString = dataString;
		if (deepLinkHandler != null && dataString != null)
		{
			deepLinkHandler.receiveDeepLinkMessage(dataString);
		}
		if (activityCallbacks != null) {

			for (IActivityCallback cb : activityCallbacks) {
				cb.onNewIntent(intent);
			}
		}
	}

	public void onPause(Activity activity) {
		setContext(activity);
		if (activityCallbacks != null) {

			for (IActivityCallback cb : activityCallbacks) {
				cb.onPause();
			}
		}
	}

	public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
		if (activityCallbacks != null) {

			for (IActivityCallback cb : activityCallbacks) {
				cb.onRequestPermissionResult(requestCode, permissions, grantResults);
			}
		}
	}

	public void onRestart(Activity activity) {
		setContext(activity);
		if (activityCallbacks != null) {

			for (IActivityCallback cb : activityCallbacks) {
				cb.onRestart();
			}
		}
	}

	public void onResume(Activity activity) {
		setContext(activity);
		if (activityCallbacks != null) {

			for (IActivityCallback cb : activityCallbacks) {
				cb.onResume();
			}
		}
	}

	public void onStart(Activity activity) {
		setContext(activity);
		if (activityCallbacks != null) {

			for (IActivityCallback cb : activityCallbacks) {
				cb.onStart();
			}
		}
		// The intent action is only logged, after the callbacks above have run.
		Intent i = activity.getIntent();
		KGLog.i(LOG_TAG, "onStart activity intentAction: ", i.getAction());
	}

	public void onStop(Activity activity) {
		setContext(activity);
		if (activityCallbacks != null) {

			for (IActivityCallback cb : activityCallbacks) {
				cb.onStop();
			}
		}
	}

	public void setActivityCallback(IActivityCallback cb) {
		// Null and a callback already present by equals are ignored, so registering twice does not
		// double the events.
		if (!activityCallbacks.contains(cb) && cb != null)
			activityCallbacks.add(cb);
	}

	public void setConfig(KGSDKConfig config) {
		this.config = config;
	}

	public void setContext(Activity activity) {
		this.context = activity;
		// Posted with runOnUiThread and cleared right after, so the task runs at most once even if
		// setContext is called again.
		if (delayedTask != null) {
			this.context.runOnUiThread(delayedTask);
			delayedTask = null;
		}
	}
	
	public void setDeepLinkHandler(DeepLinkHandler deepLinkHandler) {
		this.deepLinkHandler = deepLinkHandler;
		// A new handler at once gets the last intent data string, if there is one, so a launch
		// deep link is not lost when the handler is registered after onCreate. A null handler only
		// clears the field.
		if (deepLinkHandler != null)
		{
			String dataString = currentIntentDataString;
			if (dataString != null) deepLinkHandler.receiveDeepLinkMessage(dataString);
		}
	}

	public void setKGSDKLogHandler(KGSDKLogHandler kgsdkLogHandler) {
		this.kgsdkLogHandler = kgsdkLogHandler;
	}

	/**
	 * Sets three switches in turn: KGLogger, KGLog, then FunSdk by reflection. A failure of the
	 * last is logged, not thrown.
	 */
	public void setLogEnable(boolean enable) {
		KGLogger.setLogEnable(enable);

		KGLog.setDebug(enable);

		try {
			ReflectionUtils.invokeStaticMethod("com.milavia.sdk.base.FunSdk","setLogEnable",new Class[]{boolean.class},enable);
		} catch (Throwable e) {
			Log.e("sdk-log","setLogEnable failed",e);
		}
	}

	public interface PaymentHandler {
		void initFinish(String base64InputDataJson);
		void payFinish(String base64InputDataJson);
		void consumePuchaseFinish(String base64InputDataJson);
	}

	public interface SocialAuthHandler {
		void socialAuthFinish(String base64InputDataJson);
	}

	public interface DeepLinkHandler {
		/**
		 * KGSDK passes the intent's getDataString() value here, from onCreate, onNewIntent or
		 * setDeepLinkHandler.
		 */
		void receiveDeepLinkMessage(String base64InputDataJson);
	}

	public interface KGSDKLogHandler {
		/**
		 * initWithConfig calls this with "native sdk init success." or with the failure's
		 * toString().
		 */
		void sdkLogCallback(String logOutput);
	}
}
