/*
 * Holds the account SDK's server configuration as one shared FPConfig and mirrors it in shared
 * preferences, so a later launch can reuse it without a request. saveConfig stores the raw JSON
 * along with the time and language of the save, and isNeedHttpRequest compares those against the
 * current SDK info to decide whether to fetch again. getConfig reads the stored JSON on first use,
 * and setConfig replaces the held object. The country-code list is stored separately under its own
 * key and merged into the config when the config carries none.
 */
package com.obterex.sdk.account.impl;

import android.text.TextUtils;
import android.util.Log;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSPref;
import com.obterex.sdk.account.FPAccountAreaEnum;
import com.obterex.sdk.account.FPAccountSDK;
import com.obterex.sdk.account.bean.FPConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every caller reaches the same object through getInstance, so fpConfig acts as process-wide
 * state.
 */
public class ConfigManager {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ConfigManager instance;
    /**
     * Null until setConfig is called or getConfig finds a stored config; isKorea and
     * getDefaultLoginType read this field directly and do not trigger that load.
     */
    private FPConfig fpConfig;
    /**
     * JSON array of objects with "csc" and "name" string fields, the same shape isNeedHttpRequest
     * parses from the stored list; a code can appear on more than one entry, as "1" does for
     * Canada and United States.
     */
    public static final String DEFAULT_CSC = "[{\"csc\":\"244\",\"name\":\"Angola\"},{\"csc\":\"93\",\"name\":\"Afghanistan\"},{\"csc\":\"355\",\"name\":\"Albania\"},{\"csc\":\"213\",\"name\":\"Algeria\"},{\"csc\":\"376\",\"name\":\"Andorra\"},{\"csc\":\"1264\",\"name\":\"Anguilla\"},{\"csc\":\"1268\",\"name\":\"Antigua and Barbuda\"},{\"csc\":\"54\",\"name\":\"Argentina\"},{\"csc\":\"374\",\"name\":\"Armenia\"},{\"csc\":\"61\",\"name\":\"Australia\"},{\"csc\":\"43\",\"name\":\"Austria\"},{\"csc\":\"994\",\"name\":\"Azerbaijan\"},{\"csc\":\"1242\",\"name\":\"The Bahamas\"},{\"csc\":\"973\",\"name\":\"Bahrain\"},{\"csc\":\"880\",\"name\":\"Bangladesh\"},{\"csc\":\"1246\",\"name\":\"Barbados\"},{\"csc\":\"375\",\"name\":\"Belarus\"},{\"csc\":\"32\",\"name\":\"Belgium\"},{\"csc\":\"501\",\"name\":\"Belize\"},{\"csc\":\"229\",\"name\":\"Benin\"},{\"csc\":\"1441\",\"name\":\"Bermuda\"},{\"csc\":\"591\",\"name\":\"Bolivia\"},{\"csc\":\"267\",\"name\":\"Botswana\"},{\"csc\":\"55\",\"name\":\"Brazil\"},{\"csc\":\"673\",\"name\":\"Brunei\"},{\"csc\":\"359\",\"name\":\"Bulgaria\"},{\"csc\":\"226\",\"name\":\"Burkina Faso\"},{\"csc\":\"95\",\"name\":\"Myanmar\"},{\"csc\":\"257\",\"name\":\"Burundi\"},{\"csc\":\"237\",\"name\":\"Cameroon\"},{\"csc\":\"1\",\"name\":\"Canada\"},{\"csc\":\"1345\",\"name\":\"Cayman Islands\"},{\"csc\":\"236\",\"name\":\"Central African Republic\"},{\"csc\":\"235\",\"name\":\"Chad\"},{\"csc\":\"56\",\"name\":\"Chile\"},{\"csc\":\"86\",\"name\":\"China\"},{\"csc\":\"57\",\"name\":\"Colombia\"},{\"csc\":\"243\",\"name\":\"the DRC\"},{\"csc\":\"682\",\"name\":\"Cook Islands\"},{\"csc\":\"506\",\"name\":\"Costa Rica\"},{\"csc\":\"53\",\"name\":\"Cuba\"},{\"csc\":\"357\",\"name\":\"Cyprus\"},{\"csc\":\"420\",\"name\":\"Czech Republic\"},{\"csc\":\"45\",\"name\":\"Denmark\"},{\"csc\":\"253\",\"name\":\"Djibouti\"},{\"csc\":\"1767\",\"name\":\"Dominican Republic\"},{\"csc\":\"593\",\"name\":\"Ecuador\"},{\"csc\":\"20\",\"name\":\"Egypt\"},{\"csc\":\"503\",\"name\":\"El Salvador\"},{\"csc\":\"372\",\"name\":\"Estonia\"},{\"csc\":\"251\",\"name\":\"Ethiopia\"},{\"csc\":\"679\",\"name\":\"Fiji\"},{\"csc\":\"358\",\"name\":\"Finland\"},{\"csc\":\"33\",\"name\":\"France\"},{\"csc\":\"594\",\"name\":\"French Guiana\"},{\"csc\":\"241\",\"name\":\"Gabon\"},{\"csc\":\"220\",\"name\":\"The Gambia\"},{\"csc\":\"995\",\"name\":\"Georgia\"},{\"csc\":\"49\",\"name\":\"Germany\"},{\"csc\":\"233\",\"name\":\"Ghana\"},{\"csc\":\"350\",\"name\":\"Gibraltar\"},{\"csc\":\"30\",\"name\":\"Greece\"},{\"csc\":\"1473\",\"name\":\"Grenada\"},{\"csc\":\"1671\",\"name\":\"Guam\"},{\"csc\":\"502\",\"name\":\"Guatemala\"},{\"csc\":\"224\",\"name\":\"Guinea\"},{\"csc\":\"592\",\"name\":\"Guyana\"},{\"csc\":\"509\",\"name\":\"Haiti\"},{\"csc\":\"504\",\"name\":\"Honduras\"},{\"csc\":\"852\",\"name\":\"Hong Kong\"},{\"csc\":\"36\",\"name\":\"Hungary\"},{\"csc\":\"354\",\"name\":\"Iceland\"},{\"csc\":\"91\",\"name\":\"India\"},{\"csc\":\"62\",\"name\":\"Indonesia\"},{\"csc\":\"98\",\"name\":\"Iran\"},{\"csc\":\"964\",\"name\":\"Iraq\"},{\"csc\":\"353\",\"name\":\"Ireland\"},{\"csc\":\"972\",\"name\":\"Israel\"},{\"csc\":\"39\",\"name\":\"Italy\"},{\"csc\":\"225\",\"name\":\"Côte d'Ivoire\"},{\"csc\":\"1876\",\"name\":\"Jamaica\"},{\"csc\":\"81\",\"name\":\"Japan\"},{\"csc\":\"962\",\"name\":\"Jordan\"},{\"csc\":\"855\",\"name\":\"Cambodia\"},{\"csc\":\"7\",\"name\":\"Kazakhstan\"},{\"csc\":\"254\",\"name\":\"Kenya\"},{\"csc\":\"82\",\"name\":\"South Korea\"},{\"csc\":\"965\",\"name\":\"Kuwait\"},{\"csc\":\"996\",\"name\":\"Kyrgyzstan\"},{\"csc\":\"856\",\"name\":\"Laos\"},{\"csc\":\"371\",\"name\":\"Latvia\"},{\"csc\":\"961\",\"name\":\"Lebanon\"},{\"csc\":\"266\",\"name\":\"Lesotho\"},{\"csc\":\"231\",\"name\":\"Liberia\"},{\"csc\":\"218\",\"name\":\"Libya\"},{\"csc\":\"423\",\"name\":\"Liechtenstein\"},{\"csc\":\"370\",\"name\":\"Lithuania\"},{\"csc\":\"352\",\"name\":\"Luxembourg\"},{\"csc\":\"853\",\"name\":\"Macao\"},{\"csc\":\"261\",\"name\":\"Madagascar\"},{\"csc\":\"265\",\"name\":\"Malawi\"},{\"csc\":\"60\",\"name\":\"Malaysia\"},{\"csc\":\"960\",\"name\":\"Maldives\"},{\"csc\":\"223\",\"name\":\"Mali\"},{\"csc\":\"356\",\"name\":\"Malta\"},{\"csc\":\"1670\",\"name\":\"Mariana Islands\"},{\"csc\":\"596\",\"name\":\"Martinique\"},{\"csc\":\"230\",\"name\":\"Mauritius\"},{\"csc\":\"52\",\"name\":\"Mexico\"},{\"csc\":\"373\",\"name\":\"Moldova\"},{\"csc\":\"377\",\"name\":\"Monaco\"},{\"csc\":\"976\",\"name\":\"Mongolia\"},{\"csc\":\"1664\",\"name\":\"Montserrat\"},{\"csc\":\"212\",\"name\":\"Morocco\"},{\"csc\":\"258\",\"name\":\"Mozambique\"},{\"csc\":\"264\",\"name\":\"Namibia\"},{\"csc\":\"674\",\"name\":\"Nauru\"},{\"csc\":\"977\",\"name\":\"Nepal\"},{\"csc\":\"599\",\"name\":\"Netherlands Antilles\"},{\"csc\":\"31\",\"name\":\"Netherlands\"},{\"csc\":\"64\",\"name\":\"New Zealand\"},{\"csc\":\"505\",\"name\":\"Nicaragua\"},{\"csc\":\"227\",\"name\":\"Niger\"},{\"csc\":\"234\",\"name\":\"Nigeria\"},{\"csc\":\"850\",\"name\":\"North Korea\"},{\"csc\":\"47\",\"name\":\"Norway\"},{\"csc\":\"968\",\"name\":\"Oman\"},{\"csc\":\"92\",\"name\":\"Pakistan\"},{\"csc\":\"507\",\"name\":\"Panama\"},{\"csc\":\"675\",\"name\":\"Papua New Guinea\"},{\"csc\":\"595\",\"name\":\"Paraguay\"},{\"csc\":\"51\",\"name\":\"Peru\"},{\"csc\":\"63\",\"name\":\"Philippines\"},{\"csc\":\"48\",\"name\":\"Poland\"},{\"csc\":\"689\",\"name\":\"French Polynesia\"},{\"csc\":\"351\",\"name\":\"Portugal\"},{\"csc\":\"1787\",\"name\":\"Puerto Rico\"},{\"csc\":\"974\",\"name\":\"Qatar\"},{\"csc\":\"262\",\"name\":\"Réunion\"},{\"csc\":\"40\",\"name\":\"Romania\"},{\"csc\":\"7\",\"name\":\"Russia\"},{\"csc\":\"1784\",\"name\":\"Saint Vincent and the Grenadines\"},{\"csc\":\"684\",\"name\":\"American Samoa\"},{\"csc\":\"685\",\"name\":\"Samoa\"},{\"csc\":\"378\",\"name\":\"San Marino\"},{\"csc\":\"239\",\"name\":\"Sao Tome and Principe\"},{\"csc\":\"966\",\"name\":\"Saudi Arabia\"},{\"csc\":\"221\",\"name\":\"Senegal\"},{\"csc\":\"248\",\"name\":\"Seychelles\"},{\"csc\":\"232\",\"name\":\"Sierra Leone\"},{\"csc\":\"65\",\"name\":\"Singapore\"},{\"csc\":\"421\",\"name\":\"Slovakia\"},{\"csc\":\"386\",\"name\":\"Slovenia\"},{\"csc\":\"677\",\"name\":\"Solomon Islands\"},{\"csc\":\"252\",\"name\":\"Somalia\"},{\"csc\":\"27\",\"name\":\"South Africa\"},{\"csc\":\"34\",\"name\":\"Spain\"},{\"csc\":\"94\",\"name\":\"Sri Lanka\"},{\"csc\":\"1784\",\"name\":\"Saint Vincent and the Grenadines\"},{\"csc\":\"249\",\"name\":\"Sudan\"},{\"csc\":\"597\",\"name\":\"Suriname\"},{\"csc\":\"268\",\"name\":\"Eswatini\"},{\"csc\":\"46\",\"name\":\"Sweden\"},{\"csc\":\"41\",\"name\":\"Switzerland\"},{\"csc\":\"963\",\"name\":\"Syria\"},{\"csc\":\"886\",\"name\":\"Taiwan\"},{\"csc\":\"992\",\"name\":\"Tajikistan\"},{\"csc\":\"255\",\"name\":\"Tanzania\"},{\"csc\":\"66\",\"name\":\"Thailand\"},{\"csc\":\"228\",\"name\":\"Togo\"},{\"csc\":\"676\",\"name\":\"Tonga\"},{\"csc\":\"1868\",\"name\":\"Trinidad and Tobago\"},{\"csc\":\"216\",\"name\":\"Tunisia\"},{\"csc\":\"90\",\"name\":\"Turkey\"},{\"csc\":\"993\",\"name\":\"Turkmenistan\"},{\"csc\":\"256\",\"name\":\"Uganda\"},{\"csc\":\"380\",\"name\":\"Ukraine\"},{\"csc\":\"971\",\"name\":\"United Arab Emirates\"},{\"csc\":\"44\",\"name\":\"United Kingdom\"},{\"csc\":\"1\",\"name\":\"United States\"},{\"csc\":\"598\",\"name\":\"Uruguay\"},{\"csc\":\"998\",\"name\":\"Uzbekistan\"},{\"csc\":\"58\",\"name\":\"Venezuela\"},{\"csc\":\"84\",\"name\":\"Vietnam\"},{\"csc\":\"967\",\"name\":\"Yemen\"},{\"csc\":\"263\",\"name\":\"Zimbabwe\"},{\"csc\":\"260\",\"name\":\"Zambia\"},{\"csc\":\"970\",\"name\":\"Palestine\"}]";

    public static ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /**
     * Reads a boolean app resource, so the answer comes from the build's resources rather than
     * from the server config.
     */
    public boolean isCnBanShu() {
        return FunResUtil.getBool("com_obterex_user_center_banshu");
    }

    /**
     * Only GLOBAL-area games can count as Korea: a "ko" language wins first, otherwise the country
     * of the config's IP location decides.
     */
    public boolean isKorea() {
        try {
            // 韩国语言，则为韩国地区
            if (FPAccountSDK.getInstance().getFpInfo().gameArea == FPAccountAreaEnum.GLOBAL) {
                if ("ko".equalsIgnoreCase(FPAccountSDK.getInstance().getFpInfo().lang)) {
                    return true;
                }

                // 否则判断IP地区
                if (fpConfig != null && fpConfig.location != null && "KR".equalsIgnoreCase(fpConfig.location.country)) {
                    return true;
                }
            }
        } catch (Throwable e) {
            Log.w("F+Sdk", "ConfigManager.isKorea error", e);
        }
        return false;
    }

    /**
     * Uses the held field only, so before a config is set or loaded this gives 102 even if a
     * stored config exists.
     */
    public int getDefaultLoginType() {
        if (fpConfig != null) {
            return fpConfig.defaultLoginType;
        } else {
            return 102;
        }
    }

    /**
     * Builds a new FPConfig from the JSON that saveConfig stored on each call; it does not assign
     * fpConfig, and it gives null when nothing has been saved.
     */
    public FPConfig getFpConfigCache() {
        String historyJson = FunSPref.getStr(FunSdk.getAppContext(), "FP_SDK_CONFIG");
        if (TextUtils.isEmpty(historyJson)) {
            return null;
        }

        FunLog.i("[CnAccountInternal|getFpConfig] history:[{0}]", historyJson);

        JSONObject jObj = FunJson.toJObject(historyJson);
        FPConfig data = new FPConfig();
        data.parseFromResponseBodyData(jObj);

        return data;
    }


    /**
     * Lazy load: the first call with no held config reads the stored copy, and if none is stored
     * the field stays null, so the next call tries the read again.
     */
    public FPConfig getConfig() {
        if (fpConfig == null) {
            fpConfig = getInstance().getFpConfigCache();
        }
        return fpConfig;
    }

    /**
     * Replaces the held config in memory only; to have it survive a restart, the JSON must also go
     * through saveConfig.
     */
    public void setConfig(FPConfig config) {
        fpConfig = config;
    }

    /**
     * Kept apart from the config JSON; isNeedHttpRequest falls back to this list when the config's
     * own list is empty.
     */
    public void saveCscList(String saveJson) {
        FunLog.d("[ApiHelper|saveCscList] saveJson:*** {0} ***", saveJson);
        FunSPref.putStr(FunSdk.getAppContext(), "FP_SDK_CSC", saveJson);
    }

    /**
     * Gives an empty string when no list has been saved.
     */
    public String getFpCscList() {
        return FunSPref.getStr(FunSdk.getAppContext(), "FP_SDK_CSC", "");
    }

    /**
     * Stores the save time and language together with the JSON, and isNeedHttpRequest compares
     * against both, so skipping those two writes would make every check ask for a new request.
     */
    public void saveConfig(String saveJson) {
        FunLog.d("[ApiHelper|saveConfig] saveJson:*** {0} ***", saveJson);
        FunSPref.putStr(FunSdk.getAppContext(), "FP_SDK_CONFIG", saveJson);
        FunSPref.putLong(FunSdk.getAppContext(), "CONFIG_REFRESH_TIME", System.currentTimeMillis());
        FunSPref.putStr(FunSdk.getAppContext(), "CONFIG_REFRESH_LANG", FPAccountSDK.getInstance().getFpInfo().lang);
    }

    /**
     * Decides whether the config should be fetched again; the checks run in order and the first
     * match returns, and as a side effect the held config may get its country list filled from
     * storage.
     */
    public boolean isNeedHttpRequest() {
        // Defaults of 0 and "" make a first run, with nothing saved, fail the language or age
        // check and request.
        long refreshTime = FunSPref.getLong(FunSdk.getAppContext(), "CONFIG_REFRESH_TIME", 0);
        String refreshLang = FunSPref.getStr(FunSdk.getAppContext(), "CONFIG_REFRESH_LANG", "");
        // Missing credentials stop any request, even when the language changed or the cache has
        // expired, because this check runs first.
        if (FPAccountSDK.getInstance().getFpInfo().ApiKey == null || FPAccountSDK.getInstance().getFpInfo().ApiKey.isEmpty()
                || FPAccountSDK.getInstance().getFpInfo().AppSecret == null || FPAccountSDK.getInstance().getFpInfo().AppSecret.isEmpty()
                || FPAccountSDK.getInstance().getFpInfo().ApiKey == null) {
            FunLog.d("[ConfigManager|isNeedHttpRequest] base params error，not http request");
            return false;
        }

        // 切换语言
        if (!refreshLang.equals(FPAccountSDK.getInstance().getFpInfo().lang)) {
            FunLog.d("[ConfigManager|isNeedHttpRequest] lang change，need http request");
            return true;
        }

        // 缓存时间超过24小时
        if ((System.currentTimeMillis() - refreshTime) > 24 * 3600 * 1000) {
            FunLog.d("[ConfigManager|isNeedHttpRequest] cache time over，need http request");
            return true;
        }

        // Goes through getConfig, so this may be the first read of the stored config.
        FPConfig fpConfigCache = getConfig();
        if (fpConfigCache == null) {
            FunLog.d("[ConfigManager|isNeedHttpRequest] cache is null，need http request");
            return true;
        }

        // Only an empty or missing list is filled in; a list the config already carries is left as
        // it is.
        if (fpConfigCache.cscList == null || fpConfigCache.cscList.size() == 0) {
            JSONArray jArray = FunJson.toJArray(ConfigManager.getInstance().getFpCscList());
            if (jArray.length() > 0) {
                List<FPConfig.CscCountry> cscList = new ArrayList<>();
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObj = jArray.optJSONObject(i);

                    FPConfig.CscCountry cscCountry = new FPConfig.CscCountry(jObj.optString("csc"), jObj.optString("name"));
                    cscList.add(cscCountry);
                }
                // getConfig returns the held object itself, so this assignment changes the shared
                // config that later callers see.
                fpConfigCache.cscList = cscList;
            }
        }

        // Reached only when the credentials are present, the language matches, the cache is under
        // a day old and a config exists.
        FunLog.d("[ConfigManager|isNeedHttpRequest] use cache,not need http request");
        return false;
    }
}
