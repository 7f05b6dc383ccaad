/*
 * Sends a verification code through FPAccountAPI and, when the first reply has code 120001, runs
 * the EuMinorsHelper age check before sending again with the check's result as extra data. The
 * public overloads look up cached EuMinorsHelper data for the content and pass it to one private
 * method that holds the whole callback chain. Results reach the caller's callback directly, except
 * on the retry path: there, success also closes the helper's views when closeView is set,
 * cancellation reports Int.MIN_VALUE, and 110011 shows a captcha view before sending again.
 */
package com.obterex.sdk.account.login.manager

import com.`milavia`.sdk.base.interfaces.ICommonCallback
import com.obterex.sdk.account.api.FPAccountAPI
import com.obterex.sdk.account.bean.FPResult
import com.obterex.sdk.account.impl.EuMinorsHelper
import com.obterex.sdk.account.presenter.FPLoadingView
import com.obterex.sdk.account.utils.FPToast
import org.json.JSONObject

class APIManager {
    /**
     * Lazily created shared instance; the synchronized getter keeps concurrent first calls from
     * building two instances.
     */
    companion object {
        private var helper: APIManager? = null
        @JvmStatic
        @Synchronized
        fun getInstance(): APIManager {
            if (helper == null) {
                helper = APIManager()
            }
            return helper!!
        }
    }

    /**
     * Form without closeView, so the EU views are always closed after a successful resend.
     */
    fun sendCode(loginType: Int, content: String, csc: String, codeType: Int, fpCallback: FPAccountAPI.ApiCallback<String>) {
        sendCode(loginType, content, csc, codeType, true, fpCallback)
    }

    fun sendCode(loginType: Int, content: String, csc: String, codeType: Int, closeView: Boolean = true, fpCallback: FPAccountAPI.ApiCallback<String>) {
        // Whatever the helper cached for this content is sent as the ext JSON on the first
        // request.
        val ext = EuMinorsHelper.getInstance().getCacheByContent(content)
        sendCode(loginType, content, csc, codeType, fpCallback, closeView, ext)
    }

    private fun sendCode(
        loginType: Int,
        content: String,
        csc: String,
        codeType: Int,
        fpCallback: FPAccountAPI.ApiCallback<String>,
        closeView: Boolean = true,
        ext: JSONObject = JSONObject()
    ) {
        FPAccountAPI.sendCode(loginType, content, csc, codeType, ext, object : FPAccountAPI.ApiCallback<String> {
            override fun onResult(result: FPResult<String>?) {
                if (result != null && result.code == 120001) {//如果是欧盟地区 并且需要身份核验  代码进行不同的处理
                    EuMinorsHelper.getInstance().doCheckAge(loginType,
                        content,
                        csc, result.msg, object: ICommonCallback<JSONObject>{
                            override fun callback(json:JSONObject?) {
                                // The caller gets code Int.MIN_VALUE with an empty message, so it
                                // can tell a cancelled check from a server reply.
                                if (json == null) {//取消的情况
                                    EuMinorsHelper.getInstance().closeAllView()
                                    EuMinorsHelper.getInstance().clearViewCache()
                                    fpCallback.onResult(FPResult(Int.MIN_VALUE,""))
                                }else {
                                    FPLoadingView.showView()
                                    // The resend carries the age-check JSON instead of the cached
                                    // ext.
                                    FPAccountAPI.sendCode(loginType, content, csc, codeType, json, object : FPAccountAPI.ApiCallback<String> {
                                        override fun onResult(result1: FPResult<String>) {
                                            FPLoadingView.dismissView()
                                            when (result1.code) {
                                                0 -> {
                                                    if (closeView){
                                                        EuMinorsHelper.getInstance().closeAllView()
                                                    }
                                                    fpCallback.onResult(result1)
                                                }
                                                // 需要验证码校验后重新发送
                                                110011-> UIManager.getInstance().showEmptySmCaptchaView {
                                                    FPLoadingView.showView()
                                                    // Passing this reuses the same handler, so the
                                                    // retry's result goes through the same code switch,
                                                    // and a further 110011 opens the captcha view again.
                                                    FPAccountAPI.sendCode(loginType, content, csc,codeType,json,this)
                                                }
                                                else ->FPToast.show(result1.msg, false)
                                            }
                                        }
                                    })
                                }
                            }
                        })
                } else {
                    fpCallback.onResult(result)
                }

            }
        })
    }
}
