/*
 * Runs an age-confirmation dialog flow and caches its JSON outcome per content string. doCheckAge
 * shows a confirm view first. Answering yes stores {"is_adult":1}; answering no opens a send view,
 * and a true result there stores {"child_finish_valid":1}. Each stored object is also handed to
 * the listener. getCacheByContent reads the cache later, clearViewCache empties it, and
 * closeAllView dismisses both views by name without touching the cache.
 */
package com.obterex.sdk.account.impl

import com.`milavia`.sdk.base.FunSdk
import com.`milavia`.sdk.base.interfaces.ICommonCallback
import com.`milavia`.sdk.base.utils.FunJson
import com.`milavia`.sdk.base.utils.FunViewManager
import com.obterex.sdk.account.view.EuMinorsConfirmView
import com.obterex.sdk.account.view.EuMinorsSendView
import org.json.JSONObject

class EuMinorsHelper {
    /**
     * Holds one entry per content string; a later result for the same content overwrites the
     * earlier one.
     */
    private val resetCodeCache: MutableMap<String, JSONObject> = LinkedHashMap()
    fun clearViewCache() {
        resetCodeCache.clear()
    }

    fun closeAllView() {
        FunViewManager.closeView("fp-user-center", "EuMinorsConfirmView")
        FunViewManager.closeView("fp-user-center", "EuMinorsSendView")
    }

    fun doCheckAge(bindType: Int, content: String, csc: String, tipMsg: String, listener: ICommonCallback<JSONObject>?) {
        val confirmView = EuMinorsConfirmView(FunSdk.getActivity(), true, tipMsg)
        confirmView.setConfirmCallback(object : ICommonCallback<Boolean?> {
            override fun callback(result: Boolean?) {
                // A null result cancels the flow: the listener receives null and nothing is
                // cached.
                if (result == null) {
                    listener?.callback(null)
                    return
                }
                if (result == true) {
                    val object1 = JSONObject()
                    FunJson.put(object1, "is_adult", 1)
                    resetCodeCache[content] = object1
                    listener?.callback(resetCodeCache[content])
                } else {
                    val sendView = EuMinorsSendView(FunSdk.getActivity(), true, bindType, content, csc)
                    sendView.setConfirmCallback(object : ICommonCallback<Boolean?> {
                        override fun callback(result: Boolean?) {
                            // A false or null result from the send view neither calls the listener
                            // nor changes the cache.
                            if (true == result) {
                                val object1 = JSONObject()
                                FunJson.put(object1, "child_finish_valid", 1)
                                resetCodeCache[content] = object1
                                listener?.callback(resetCodeCache[content])
                            }
                        }
                    })
                    FunViewManager.showView(sendView)
                }
            }
        })
        FunViewManager.showView(confirmView)
    }

    /**
     * Never returns null. A missing key yields a new empty JSONObject that is not stored, so edits
     * to it are not kept.
     */
    fun getCacheByContent(content: String): JSONObject {
        var object1: JSONObject? = resetCodeCache[content]
        if (object1 == null) {
            object1 = JSONObject()
        }
        return object1
    }

    companion object {
        private var helper: EuMinorsHelper? = null

        /**
         * get instance
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): EuMinorsHelper {
            // Created lazily on first call; @Synchronized keeps concurrent first calls from
            // creating two helpers.
            if (helper == null) {
                helper = EuMinorsHelper()
            }
            return helper!!
        }
    }
}
