/*
 * Reads the users/me reply's "data" object into an id and name, and returns null when the id is
 * empty. jsonObject keeps that data object, and because it sits outside the constructor it does
 * not affect equality or hashing.
 */
package com.lorlabex.sdk.Social.twitter

import android.text.TextUtils
import com.lorlabex.tools.JsonUtil
import org.json.JSONObject

data class TwitterUserInfo(val socialId: String, val socialName: String) {
	companion object {
		@JvmStatic
		fun getTwitterUserInfo(json: JSONObject?): TwitterUserInfo? {
			val data = JsonUtil.optJObject(json, "data")
			val uid = JsonUtil.optStr(data, "id")
			if (TextUtils.isEmpty(uid)) {
				return null
			}

			val name = JsonUtil.optStr(data, "name")
			val userInfo = TwitterUserInfo(uid, name)
			userInfo.jsonObject = data
			return userInfo
		}
	}

	var jsonObject: JSONObject? = null
}
