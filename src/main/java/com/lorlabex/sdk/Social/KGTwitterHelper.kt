/*
 * Connects the host's social sign-in handler to one of two Twitter login paths and reports the
 * result as a JSON string. initWithConfig always initialises KGTwitterSDK, and it builds the
 * shared KGTwitterAuthHelper only when the config has a usable client_id. auth then uses that
 * helper's browser OAuth flow and wraps the handler in AuthCallback. If no helper was ever built,
 * auth hands the handler straight to KGTwitterSDK. kgTwitterAuthHelper lives in the companion
 * object, so every caller and every AuthCallback share the same instance.
 */
package com.lorlabex.sdk.Social

import android.text.TextUtils
import com.lorlabex.sdk.KGSDK
import com.lorlabex.sdk.Social.twitter.KGTwitterAuthHelper
import com.lorlabex.sdk.Social.twitter.KGTwitterSDK
import com.lorlabex.sdk.Social.twitter.TwitterAuthInfo
import com.lorlabex.sdk.Social.twitter.TwitterUserInfo
import com.lorlabex.tools.JsonUtil
import com.lorlabex.tools.callback.Callback
import org.json.JSONObject

class KGTwitterHelper {

	companion object {
		@JvmStatic
		@Synchronized
		fun getInstance(): KGTwitterHelper = helper

		/**
		 * Static state, set only by initWithConfig and read by auth and AuthCallback.
		 */
		private var kgTwitterAuthHelper: KGTwitterAuthHelper? = null

		private val helper: KGTwitterHelper = KGTwitterHelper()
	}

	fun auth(socialAuthHandler: KGSDK.SocialAuthHandler) {
		// With a helper, the OAuth result goes through AuthCallback; without one, KGTwitterSDK
		// receives the raw handler.
		kgTwitterAuthHelper?.auth(AuthCallback(socialAuthHandler)) ?: KGTwitterSDK.getInstance().auth(socialAuthHandler)
	}

	fun initWithConfig(config: JSONObject?) {
		KGTwitterSDK.getInstance().initWithConfig(null)

		// config must not be null, or this throws after KGTwitterSDK has already been initialised.
		val clientId: String = config!!.optString("client_id")
		val clientSecret: String = config.optString("client_secret", "")
		val redirectUrl: String = config.optString("callback_url")
		// An empty id, or one containing "{", builds no helper, and any helper built by an earlier
		// call stays in place.
		if (!TextUtils.isEmpty(clientId) && !clientId.contains("{")) {
			kgTwitterAuthHelper = KGTwitterAuthHelper(clientId, clientSecret, redirectUrl)
		}
	}

	/**
	 * Turns the OAuth2 result into the socialAuthCallback JSON; the user's id and name come from
	 * the users/me lookup with the new access token.
	 */
	class AuthCallback(private val handler: KGSDK.SocialAuthHandler) : Callback<TwitterAuthInfo> {
		override fun callback(authInfo: TwitterAuthInfo) {
			kgTwitterAuthHelper?.getUserInfo(authInfo.accessToken, object : Callback<TwitterUserInfo> {
				override fun callback(userInfo: TwitterUserInfo) {
					val json = JSONObject()
					JsonUtil.put(json, "errorCode", 0)
					JsonUtil.put(json, "errorMessage", "ok")
					JsonUtil.put(json, "socialId", userInfo.socialId)
					JsonUtil.put(json, "socialName", userInfo.socialName)
					JsonUtil.put(json, "socialToken", authInfo.accessToken)
					handler.socialAuthFinish(json.toString())
				}

				// Routes user-lookup failures to the same error JSON as token failures.
				override fun onFail(code: Int, msg: String?) = this@AuthCallback.onFail(code, msg)
			})
		}

		/**
		 * For example, code 1001 with msg "denied" gives
		 * {"errorCode":1001,"errorMessage":"Twitter: denied"}, and a null msg becomes "Twitter:
		 * null".
		 */
		override fun onFail(code: Int, msg: String?) {
			val json = JSONObject()
			JsonUtil.put(json, "errorCode", code)
			JsonUtil.put(json, "errorMessage", "Twitter: $msg")
			handler.socialAuthFinish(json.toString())
		}
	}
}
