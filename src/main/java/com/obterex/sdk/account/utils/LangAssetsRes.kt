/*
 * Loads translated strings from Properties files under an assets folder, one file per language
 * code, and answers lookups through a chain of fallbacks. Construction lists the folder, registers
 * an empty Properties for each file, and loads only the file that matches the device language, or
 * def; the other files stay empty until initLang selects them. nowLang names the map entry that
 * getString reads first. loadLang returns the code to store there and falls back to def when the
 * file is absent or fails to load.
 */
package com.obterex.sdk.account.utils

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.`milavia`.sdk.base.FunSdk
import com.`milavia`.sdk.base.log.FunLog
import com.`milavia`.sdk.base.utils.FunLanguageUtils
import com.`milavia`.sdk.base.utils.FunResUtil
import java.io.InputStreamReader
import java.util.Locale
import java.util.Properties

/**
 *
 * @Describe 资源加载
 */
class LangAssetsRes(private val path: String) {
    companion object {
        const val DEF_LANG = "def"
    }

    /**
     * 已经加载进来的语言map
     */
    private val langMap = mutableMapOf<String, Properties>()

    /**
     * now Lang code
     */
    private var nowLang = DEF_LANG

    init {
        init()
    }

    private fun init() {
        try {
            val context = FunSdk.getActivity()
            val list = context.assets.list(path)
            if (null != list && list.isNotEmpty()) {
                //所有语言文件默认初始化为空
                for (langCode in list) {
                    // Existing entries are kept, so running init again from initLang does not
                    // discard loaded content.
                    if (null == langMap[langCode]) {
                        langMap[langCode] = Properties()
                    }
                }
                //默认获取所有语言中能和当前默认语言匹配的语言
                val localeByLangCode =
                    LangAssetsResFactory.getLocaleByLangCode(Locale.getDefault().language)
                //如果有相同语言包则进行初始化内容
                nowLang = if (langMap.containsKey(localeByLangCode)) {
                    loadLang(context, localeByLangCode)
                } else {
                    loadLang(context, DEF_LANG)
                }
            }
        } catch (e: Throwable) {
            FunLog.e("LangAssetsRes init err",e)
        }
    }

    private fun loadLang(context: Context, lang: String): String {
        if (null == langMap[lang]) {
            return DEF_LANG
        }
        try {
            // Files that already hold entries are not read a second time.
            if (null == langMap[lang] || langMap[lang]!!.isEmpty()) {
                InputStreamReader(context.assets.open("${path}/$lang"), "UTF-8").use { langMap[lang]!!.load(it) }
                return lang
            }
            return lang
        } catch (e: Throwable) {
            FunLog.e("LangAssetsRes loadLang err",e)
        }
        return DEF_LANG
    }

    fun getString(key: String): String {
        if (TextUtils.isEmpty(key)) {
            return ""
        }
        //读取当前语言包内内容
        var result = langMap[nowLang]?.getProperty(key)
        if (null == result) {
            //读取默认语言包
            result = langMap[DEF_LANG]?.getProperty(key)
        }

        if (null == result) {
            //从语言资源文件内读取
            result = FunResUtil.getString(key)
        }
        if (!result.isNullOrEmpty()) {
            return result
        }
        return key
    }

    fun initLang(activity: Activity?, gameLang: String?) {
        val localeByLangCode = LangAssetsResFactory.getLocaleByLangCode(gameLang)
        if (TextUtils.isEmpty(localeByLangCode)) {
            return
        }
        // Returning here also skips FunLanguageUtils.init.
        if (nowLang == localeByLangCode) {
            return
        }
        // Repeats the asset scan, which covers a constructor run that failed or found no files.
        if (langMap.isEmpty()) {
            init()
        }
        nowLang = if (langMap[localeByLangCode] == null) {
            //没有该语言包 则重新加载当前语言包
            loadLang(activity ?: FunSdk.getActivity(), nowLang)
        } else if (langMap[localeByLangCode]!!.isEmpty()) {
            //是个空语言包 则加载内容
            loadLang(activity ?: FunSdk.getActivity(), localeByLangCode)
        } else {
            localeByLangCode
        }
        // Runs with the requested code even when no asset file exists for it and nowLang was kept.
        FunLanguageUtils.init(activity,localeByLangCode)
    }
}
