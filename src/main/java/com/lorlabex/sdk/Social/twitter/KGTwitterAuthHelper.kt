/*
 * Runs a browser-based OAuth2 authorization-code login with a plain PKCE challenge and reports the
 * access token, then looks up the user with it. auth creates a fresh verifier and state, opens the
 * authorize URL and registers a lifecycle callback. When the app receives the redirect, onResult
 * checks the host and state and then POSTs the code to the token endpoint. codeChallenge and
 * authState are shared between auth and onResult, so auth must run before the redirect arrives,
 * and a second auth replaces the pending values. getUserInfo stands apart and needs only a bearer
 * token.
 */
package com.lorlabex.sdk.Social.twitter

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.lorlabex.tools.JsonUtil
import com.lorlabex.tools.KGActivityLifecycle
import com.lorlabex.tools.KGLog
import com.lorlabex.tools.KGTools
import com.lorlabex.tools.callback.Callback
import com.lorlabex.tools.http.KGRequest
import com.lorlabex.tools.http.KGRequestBody
import com.lorlabex.tools.http.KGResponse
import java.net.URLEncoder
import java.util.Locale
import java.util.UUID

class KGTwitterAuthHelper(private val clientId: String, private val clientSecret: String, private val redirectUri: String) {
	private val TAG = "[sdk-log-twitter-auth]"

	/**
	 * With the plain method, this one value is both the challenge sent in the URL and the verifier
	 * sent to the token endpoint.
	 */
	private var codeChallenge = ""
	/**
	 * An empty value means no login is pending; it is cleared once a matching redirect arrives, so
	 * a repeated redirect is ignored.
	 */
	private var authState = ""
	private val oauth2Url = "https://api.x.com/2/oauth2/token"
	private val usersUrl =
		"https://api.x.com/2/users/me?user.fields=created_at,description,entities,id,location,name,pinned_tweet_id,profile_image_url,protected,public_metrics,url,username,verified,withheld"
	// Format string: "%%20" yields an encoded space in the scope list
	private val webUrl = "https://twitter.com/i/oauth2/authorize?" +
		"response_type=code" +
		"&client_id=%1\$s" +
		"&redirect_uri=%2\$s" +
		"&scope=tweet.read%%20users.read%%20follows.read%%20offline.access" +
		"&state=%4\$s" +
		"&code_challenge=%3\$s" +
		"&code_challenge_method=plain"

	/**
	 * Called for every activity creation or new intent after auth, so intents without data, with a
	 * foreign host or with a wrong state return without any callback.
	 */
	private fun onResult(intent: Intent?, callback: Callback<TwitterAuthInfo>) {
		KGLog.e(TAG, "onResult：$intent")
		val uri = intent?.data ?: return
		KGLog.e(TAG, "onResult success：$uri")
		KGLog.e(TAG, "onResult success：${uri.host}")

		// A null host is replaced with two spaces, because an empty string would be contained in
		// any redirectUri and would match.
		if (redirectUri.contains(uri.host ?: "  ")) {
			val code: String? = uri.getQueryParameter("code")
			val expectedState = authState
			// A mismatched state leaves authState set, so the real redirect can still complete the
			// flow later.
			if (TextUtils.isEmpty(expectedState) || expectedState != uri.getQueryParameter("state")) {
				return
			}
			authState = ""
			val errorMsg = uri.getQueryParameter("error")
			// A denied login arrives with error and no code, and is reported as 1001 with that
			// error text.
			if (TextUtils.isEmpty(code)) {
				callback.onFail(ERR_TWITTER_AUTH_FAILED, errorMsg)
				return
			}

			KGRequest().post()
				.url(oauth2Url)
				.addHeader("Content-Type", "application/x-www-form-urlencoded")
				.body(KGRequestBody()
					.add("code", code)
					.add("grant_type", "authorization_code")
					.add("redirect_uri", redirectUri)
					.add("code_verifier", codeChallenge)
					.add("client_id", clientId)
					.add("code_challenge_method", "plain")
				)
				.callback(object : com.lorlabex.tools.http.Callback {
					override fun onError(error: KGResponse?) {
						callback.onFail(ERR_TWITTER_AUTH_FAILED, error?.message())
					}

					override fun onResponse(response: KGResponse?) {
						KGLog.i(TAG, "[KGTwitterAuthHelper|onResult|onResponse]==> ", response)

						// getTwitterAuthInfo returns null when access_token is missing or empty,
						// and that case goes to onFail.
						val authInfo = TwitterAuthInfo.getTwitterAuthInfo(JsonUtil.buildJSONObject(response?.string())!!)
						if (null != authInfo) {
							callback.callback(authInfo)
						} else {
							callback.onFail(ERR_TWITTER_AUTH_FAILED, "[KGTwitterAuthHelper] TwitterAuthInfo is empty")
						}
					}
				})
				.start()
		}
	}

	fun auth(callback: Callback<TwitterAuthInfo>) {
		codeChallenge = UUID.randomUUID().toString()
		authState = "$STATE_KEY-${UUID.randomUUID()}"
		// Positional indexes let the arguments come in a different order from the URL: %1 is the
		// client id, %2 the encoded redirect, %3 the challenge and %4 the state.
		val url = String.format(Locale.ENGLISH, webUrl, clientId, URLEncoder.encode(redirectUri, "utf-8"), codeChallenge, authState)

		KGLog.i(TAG, "[KGTwitterAuthHelper|auth] url==> ", url)

		try {
			val uri = Uri.parse(url)
			val intent = Intent(Intent.ACTION_VIEW, uri)
			// If no activity is available this throws, and the catch below reports it.
			KGTools.getActivity()!!.startActivity(intent)
			KGActivityLifecycle.instance().registerLifecycle("KGTwitterAuthHelper",
				object : KGActivityLifecycle.LifecycleCallback() {
					override fun onCreated(activity: Activity?, savedInstanceState: Bundle?) {
						onResult(activity?.intent, callback)
					}

					override fun onNewIntent(activity: Activity?, intent: Intent?) {
						onResult(intent, callback)
					}
				})
		} catch (tr: Throwable) {
			KGLog.e(TAG, "[KGTwitterAuthHelper|auth] open browser fail", tr)
			// The code -1 with an empty message marks a failure to open the browser, as opposed to
			// 1001 for protocol failures.
			callback.onFail(-1, "")
		}
	}

	/**
	 * With a null callback, the result is only logged.
	 */
	fun getUserInfo(accessToken: String, callback: Callback<TwitterUserInfo>? = null) {
		KGRequest().get()
			.url(usersUrl)
			.addHeader("Authorization", "Bearer $accessToken")
			.callback(object : com.lorlabex.tools.http.Callback {
				override fun onError(response: KGResponse?) {
					KGLog.e(TAG, "[KGTwitterAuthHelper|getUserInfo|onError]==> $response")
					callback?.onFail(ERR_TWITTER_AUTH_FAILED, response?.message())
				}

				override fun onResponse(response: KGResponse?) {
					KGLog.i(TAG, "[KGTwitterAuthHelper|getUserInfo|onResponse]==> ", response)
					val userInfo = TwitterUserInfo.getTwitterUserInfo(response?.toJSONObject())
					if (null != userInfo) {
						callback?.callback(userInfo)
					} else {
						// A response without data.id is handled as an error, so the callback gets
						// its message through onError.
						onError(response)
					}
				}
			})
			.start()
	}

	companion object {
		/**
		 * Reported for redirect errors, token-exchange failures and user-lookup failures.
		 */
		const val ERR_TWITTER_AUTH_FAILED = 1001

		private const val STATE_KEY = "twitterAuth"
	}
}
