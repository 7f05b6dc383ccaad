/*
 * Keeps one LangAssetsRes per assets path, so the folder scan and file loading happen once per
 * path, and maps incoming language tags to the file names those objects use.
 */
package com.obterex.sdk.account.utils

import android.text.TextUtils
import java.util.Locale

class LangAssetsResFactory {
    companion object {
        private val resMap = mutableMapOf<String, LangAssetsRes>()

        @Synchronized
        @JvmStatic
        fun getLangAssetsRes(path: String): LangAssetsRes? {
            if (TextUtils.isEmpty(path)) {
                return null
            }
            if (resMap.containsKey(path)) {
                return resMap[path]
            }
            resMap[path] = LangAssetsRes(path)
            return resMap[path]
        }

        fun getLocaleByLangCode(lang: String?): String {
            // Null or empty input resolves to the device locale's language.
            if (null == lang || TextUtils.isEmpty(lang)) {
                return Locale.getDefault().language
            }
            // Matching ignores case and treats '-' as '_', so 'zh-Hans' becomes 'zh_cn' and
            // 'ZH-TW' becomes 'zh_tw'; a tag that matches nothing comes back exactly as passed,
            // not lowercased, so 'EN-us' stays 'EN-us'.
            when (lang.lowercase(Locale.ROOT).replace("-", "_")) {
                "zh_cn", "zh", "zh_hans" -> {
                    return "zh_cn"
                }

                "id" -> {
                    return "in"
                }

                "my" -> {
                    return "ms"
                }

                "ms" -> {
                    return "ms"
                }

                "zh_hant", "zh_tw" -> {
                    return "zh_tw"
                }
                else -> return lang
            }
        }
    }
}
