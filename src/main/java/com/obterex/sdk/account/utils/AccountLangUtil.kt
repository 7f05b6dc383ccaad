/*
 * Static entry point for the account module's strings; both calls share the one cached
 * LangAssetsRes for the assets path, so a language switch affects every later getString.
 */
package com.obterex.sdk.account.utils

import android.app.Activity

/**
 * 多语言处理工具类
 *
 * @Describe sdk多语言包内各字段处理
 */
class AccountLangUtil {
    companion object {
        private const val LANG_PATH = "obterex-account/lang"
        fun getString(key: String): String {
            val assetsRes = LangAssetsResFactory.getLangAssetsRes(LANG_PATH)
            // Falls back to the key itself when no resource object exists.
            return assetsRes?.getString(key) ?: key
        }

        @JvmStatic
        fun initLang(activity: Activity, lang: String) {
            val assetsRes = LangAssetsResFactory.getLangAssetsRes(LANG_PATH)
            assetsRes?.initLang(activity, lang)
        }
    }
}
