package com.lorlabex.sdk.Social

import android.text.TextUtils
import com.lorlabex.sdk.KGSDK
import com.lorlabex.sdk.Social.twitter.KGTwitterAuthHelper
import com.lorlabex.sdk.Social.twitter.KGTwitterSDK
import org.json.JSONObject

/**
 * Auth goes through KGTwitterAuthHelper when initWithConfig configured one, otherwise through
 * KGTwitterSDK.
 */
class KGTwitterHelper {

	companion object {
		@JvmStatic
		@Synchronized
		fun getInstance(): KGTwitterHelper = helper

		private var kgTwitterAuthHelper: KGTwitterAuthHelper? = null

		private val helper: KGTwitterHelper = KGTwitterHelper()
	}

	fun auth(socialAuthHandler: KGSDK.SocialAuthHandler) {
		kgTwitterAuthHelper?.auth(AuthCallback(socialAuthHandler)) ?: KGTwitterSDK.getInstance().auth(socialAuthHandler)
	}

	fun initWithConfig(config: JSONObject?) {
		KGTwitterSDK.getInstance().initWithConfig(null)

		val clientId: String = config!!.optString("client_id")
		val clientSecret: String = config.optString("client_secret", "")
		val redirectUrl: String = config.optString("callback_url")
		// An empty client_id, or one containing "{", leaves kgTwitterAuthHelper unset, so auth
		// falls back to KGTwitterSDK.
		if (!TextUtils.isEmpty(clientId) && !clientId.contains("{")) {
			kgTwitterAuthHelper = KGTwitterAuthHelper(clientId, clientSecret, redirectUrl)
		}
	}
}
