/*
 * Turns the token endpoint's JSON into access and refresh tokens and returns null when
 * access_token is empty. The raw JSON is kept in jsonObject, which is declared outside the
 * constructor and so is not part of equals or hashCode.
 */
package com.lorlabex.sdk.Social.twitter

import android.text.TextUtils
import com.lorlabex.tools.JsonUtil
import org.json.JSONObject

data class TwitterAuthInfo(val accessToken: String, val refreshToken: String) {
	companion object {
		@JvmStatic
		fun getTwitterAuthInfo(json: JSONObject): TwitterAuthInfo? {
			val accessToken = JsonUtil.optStr(json, "access_token")
			if (TextUtils.isEmpty(accessToken)) {
				return null
			}

			val refreshToken = JsonUtil.optStr(json, "refresh_token")
			val authInfo = TwitterAuthInfo(accessToken, refreshToken)
			authInfo.jsonObject = json
			return authInfo
		}
	}

	var jsonObject: JSONObject? = null
}
