/*
 * Holds the account UI settings taken from a server config JSON. parseFromResponseBodyData fills
 * the scalar fields, appends to the two type lists, fills location, and saves both agreement
 * strings to shared preferences. getCscList is separate: when the list is null or empty, it fills
 * it from a built-in table of csc codes and country names. The instance is changed in place and
 * returned, so one object builds up state over calls.
 */
package com.obterex.sdk.account.bean;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunSPref;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FPConfig {
    /**
     * From "default_login_type"; it is 0 when the key is missing, because optInt falls back to 0.
     */
    public int defaultLoginType;
    public String defaultMobileCsc;
    public boolean switchPassportNeedChooseRole;
    /**
     * From "mobile_csc_country_list_url". This class only stores it and never loads a list from
     * it.
     */
    public String mobileCscUrl;
    public String icon;
    /**
     * This field and userAgreement are also written to shared preferences during parsing, so they
     * can be read back without this object.
     */
    public String privacyAgreement;
    public String userAgreement;
    public String tipsUrl;

    /**
     * Stays false unless "quick_login_config" is present. Parsing never resets it, so a value from
     * an earlier parse remains if the key is later missing.
     */
    public boolean enableQuickLogin;
    /**
     * Starts empty and parsing only appends to it. Parsing twice into the same instance repeats
     * every entry.
     */
    public List<Integer> loginSupportTypeList = new ArrayList<>();

    /**
     * Parsing never fills this list. It is filled only by getCscList or by a caller assigning it
     * directly.
     */
    public List<CscCountry> cscList = new ArrayList<>();

    public List<Integer> bindSupportTypeList = new ArrayList<>();

    /**
     * Always non-null by default, so callers can read location.country without a null check. The
     * fields inside stay null until a "location" object is parsed.
     */
    public Location location = new Location();

    public static class Location {
        public String continent;
        public String country;
    }

    /**
     * One table row pairing a csc string with a display name. The csc values are not unique; for
     * example "1" and "7" each belong to two countries.
     */
    public static class CscCountry {
        public String csc;
        public String name;

        public CscCountry(String csc, String name) {
            this.csc = csc;
            this.name = name;
        }
    }

    /**
     * Lazily fills the list: when it is null or empty, it parses the built-in JSON table in order
     * and adds one CscCountry per element. A list that already has entries is returned unchanged,
     * even if it came from somewhere else.
     */
    public List<CscCountry> getCscList() {
        // A null field is replaced with a new list here, so the method never returns null.
        if (cscList == null || cscList.size() == 0) {
            cscList = new ArrayList<>();
            try {
                // The table is in no strict alphabetical order and contains one row twice ("1784"
                // for Saint Vincent and the Grenadines). Callers that need sorting or uniqueness
                // must do it themselves.
                JSONArray jsonArray = FunJson.toJArray("[{\"csc\":\"244\",\"name\":\"Angola\"},{\"csc\":\"93\",\"name\":\"Afghanistan\"},{\"csc\":\"355\",\"name\":\"Albania\"},{\"csc\":\"213\",\"name\":\"Algeria\"},{\"csc\":\"376\",\"name\":\"Andorra\"},{\"csc\":\"1264\",\"name\":\"Anguilla\"},{\"csc\":\"1268\",\"name\":\"Antigua and Barbuda\"},{\"csc\":\"54\",\"name\":\"Argentina\"},{\"csc\":\"374\",\"name\":\"Armenia\"},{\"csc\":\"61\",\"name\":\"Australia\"},{\"csc\":\"43\",\"name\":\"Austria\"},{\"csc\":\"994\",\"name\":\"Azerbaijan\"},{\"csc\":\"1242\",\"name\":\"The Bahamas\"},{\"csc\":\"973\",\"name\":\"Bahrain\"},{\"csc\":\"880\",\"name\":\"Bangladesh\"},{\"csc\":\"1246\",\"name\":\"Barbados\"},{\"csc\":\"375\",\"name\":\"Belarus\"},{\"csc\":\"32\",\"name\":\"Belgium\"},{\"csc\":\"501\",\"name\":\"Belize\"},{\"csc\":\"229\",\"name\":\"Benin\"},{\"csc\":\"1441\",\"name\":\"Bermuda\"},{\"csc\":\"591\",\"name\":\"Bolivia\"},{\"csc\":\"267\",\"name\":\"Botswana\"},{\"csc\":\"55\",\"name\":\"Brazil\"},{\"csc\":\"673\",\"name\":\"Brunei\"},{\"csc\":\"359\",\"name\":\"Bulgaria\"},{\"csc\":\"226\",\"name\":\"Burkina Faso\"},{\"csc\":\"95\",\"name\":\"Myanmar\"},{\"csc\":\"257\",\"name\":\"Burundi\"},{\"csc\":\"237\",\"name\":\"Cameroon\"},{\"csc\":\"1\",\"name\":\"Canada\"},{\"csc\":\"1345\",\"name\":\"Cayman Islands\"},{\"csc\":\"236\",\"name\":\"Central African Republic\"},{\"csc\":\"235\",\"name\":\"Chad\"},{\"csc\":\"56\",\"name\":\"Chile\"},{\"csc\":\"86\",\"name\":\"China\"},{\"csc\":\"57\",\"name\":\"Colombia\"},{\"csc\":\"243\",\"name\":\"the DRC\"},{\"csc\":\"682\",\"name\":\"Cook Islands\"},{\"csc\":\"506\",\"name\":\"Costa Rica\"},{\"csc\":\"53\",\"name\":\"Cuba\"},{\"csc\":\"357\",\"name\":\"Cyprus\"},{\"csc\":\"420\",\"name\":\"Czech Republic\"},{\"csc\":\"45\",\"name\":\"Denmark\"},{\"csc\":\"253\",\"name\":\"Djibouti\"},{\"csc\":\"1767\",\"name\":\"Dominican Republic\"},{\"csc\":\"593\",\"name\":\"Ecuador\"},{\"csc\":\"20\",\"name\":\"Egypt\"},{\"csc\":\"503\",\"name\":\"El Salvador\"},{\"csc\":\"372\",\"name\":\"Estonia\"},{\"csc\":\"251\",\"name\":\"Ethiopia\"},{\"csc\":\"679\",\"name\":\"Fiji\"},{\"csc\":\"358\",\"name\":\"Finland\"},{\"csc\":\"33\",\"name\":\"France\"},{\"csc\":\"594\",\"name\":\"French Guiana\"},{\"csc\":\"241\",\"name\":\"Gabon\"},{\"csc\":\"220\",\"name\":\"The Gambia\"},{\"csc\":\"995\",\"name\":\"Georgia\"},{\"csc\":\"49\",\"name\":\"Germany\"},{\"csc\":\"233\",\"name\":\"Ghana\"},{\"csc\":\"350\",\"name\":\"Gibraltar\"},{\"csc\":\"30\",\"name\":\"Greece\"},{\"csc\":\"1473\",\"name\":\"Grenada\"},{\"csc\":\"1671\",\"name\":\"Guam\"},{\"csc\":\"502\",\"name\":\"Guatemala\"},{\"csc\":\"224\",\"name\":\"Guinea\"},{\"csc\":\"592\",\"name\":\"Guyana\"},{\"csc\":\"509\",\"name\":\"Haiti\"},{\"csc\":\"504\",\"name\":\"Honduras\"},{\"csc\":\"852\",\"name\":\"Hong Kong\"},{\"csc\":\"36\",\"name\":\"Hungary\"},{\"csc\":\"354\",\"name\":\"Iceland\"},{\"csc\":\"91\",\"name\":\"India\"},{\"csc\":\"62\",\"name\":\"Indonesia\"},{\"csc\":\"98\",\"name\":\"Iran\"},{\"csc\":\"964\",\"name\":\"Iraq\"},{\"csc\":\"353\",\"name\":\"Ireland\"},{\"csc\":\"972\",\"name\":\"Israel\"},{\"csc\":\"39\",\"name\":\"Italy\"},{\"csc\":\"225\",\"name\":\"Côte d'Ivoire\"},{\"csc\":\"1876\",\"name\":\"Jamaica\"},{\"csc\":\"81\",\"name\":\"Japan\"},{\"csc\":\"962\",\"name\":\"Jordan\"},{\"csc\":\"855\",\"name\":\"Cambodia\"},{\"csc\":\"7\",\"name\":\"Kazakhstan\"},{\"csc\":\"254\",\"name\":\"Kenya\"},{\"csc\":\"82\",\"name\":\"South Korea\"},{\"csc\":\"965\",\"name\":\"Kuwait\"},{\"csc\":\"996\",\"name\":\"Kyrgyzstan\"},{\"csc\":\"856\",\"name\":\"Laos\"},{\"csc\":\"371\",\"name\":\"Latvia\"},{\"csc\":\"961\",\"name\":\"Lebanon\"},{\"csc\":\"266\",\"name\":\"Lesotho\"},{\"csc\":\"231\",\"name\":\"Liberia\"},{\"csc\":\"218\",\"name\":\"Libya\"},{\"csc\":\"423\",\"name\":\"Liechtenstein\"},{\"csc\":\"370\",\"name\":\"Lithuania\"},{\"csc\":\"352\",\"name\":\"Luxembourg\"},{\"csc\":\"853\",\"name\":\"Macao\"},{\"csc\":\"261\",\"name\":\"Madagascar\"},{\"csc\":\"265\",\"name\":\"Malawi\"},{\"csc\":\"60\",\"name\":\"Malaysia\"},{\"csc\":\"960\",\"name\":\"Maldives\"},{\"csc\":\"223\",\"name\":\"Mali\"},{\"csc\":\"356\",\"name\":\"Malta\"},{\"csc\":\"1670\",\"name\":\"Mariana Islands\"},{\"csc\":\"596\",\"name\":\"Martinique\"},{\"csc\":\"230\",\"name\":\"Mauritius\"},{\"csc\":\"52\",\"name\":\"Mexico\"},{\"csc\":\"373\",\"name\":\"Moldova\"},{\"csc\":\"377\",\"name\":\"Monaco\"},{\"csc\":\"976\",\"name\":\"Mongolia\"},{\"csc\":\"1664\",\"name\":\"Montserrat\"},{\"csc\":\"212\",\"name\":\"Morocco\"},{\"csc\":\"258\",\"name\":\"Mozambique\"},{\"csc\":\"264\",\"name\":\"Namibia\"},{\"csc\":\"674\",\"name\":\"Nauru\"},{\"csc\":\"977\",\"name\":\"Nepal\"},{\"csc\":\"599\",\"name\":\"Netherlands Antilles\"},{\"csc\":\"31\",\"name\":\"Netherlands\"},{\"csc\":\"64\",\"name\":\"New Zealand\"},{\"csc\":\"505\",\"name\":\"Nicaragua\"},{\"csc\":\"227\",\"name\":\"Niger\"},{\"csc\":\"234\",\"name\":\"Nigeria\"},{\"csc\":\"850\",\"name\":\"North Korea\"},{\"csc\":\"47\",\"name\":\"Norway\"},{\"csc\":\"968\",\"name\":\"Oman\"},{\"csc\":\"92\",\"name\":\"Pakistan\"},{\"csc\":\"507\",\"name\":\"Panama\"},{\"csc\":\"675\",\"name\":\"Papua New Guinea\"},{\"csc\":\"595\",\"name\":\"Paraguay\"},{\"csc\":\"51\",\"name\":\"Peru\"},{\"csc\":\"63\",\"name\":\"Philippines\"},{\"csc\":\"48\",\"name\":\"Poland\"},{\"csc\":\"689\",\"name\":\"French Polynesia\"},{\"csc\":\"351\",\"name\":\"Portugal\"},{\"csc\":\"1787\",\"name\":\"Puerto Rico\"},{\"csc\":\"974\",\"name\":\"Qatar\"},{\"csc\":\"262\",\"name\":\"Réunion\"},{\"csc\":\"40\",\"name\":\"Romania\"},{\"csc\":\"7\",\"name\":\"Russia\"},{\"csc\":\"1784\",\"name\":\"Saint Vincent and the Grenadines\"},{\"csc\":\"684\",\"name\":\"American Samoa\"},{\"csc\":\"685\",\"name\":\"Samoa\"},{\"csc\":\"378\",\"name\":\"San Marino\"},{\"csc\":\"239\",\"name\":\"Sao Tome and Principe\"},{\"csc\":\"966\",\"name\":\"Saudi Arabia\"},{\"csc\":\"221\",\"name\":\"Senegal\"},{\"csc\":\"248\",\"name\":\"Seychelles\"},{\"csc\":\"232\",\"name\":\"Sierra Leone\"},{\"csc\":\"65\",\"name\":\"Singapore\"},{\"csc\":\"421\",\"name\":\"Slovakia\"},{\"csc\":\"386\",\"name\":\"Slovenia\"},{\"csc\":\"677\",\"name\":\"Solomon Islands\"},{\"csc\":\"252\",\"name\":\"Somalia\"},{\"csc\":\"27\",\"name\":\"South Africa\"},{\"csc\":\"34\",\"name\":\"Spain\"},{\"csc\":\"94\",\"name\":\"Sri Lanka\"},{\"csc\":\"1784\",\"name\":\"Saint Vincent and the Grenadines\"},{\"csc\":\"249\",\"name\":\"Sudan\"},{\"csc\":\"597\",\"name\":\"Suriname\"},{\"csc\":\"268\",\"name\":\"Eswatini\"},{\"csc\":\"46\",\"name\":\"Sweden\"},{\"csc\":\"41\",\"name\":\"Switzerland\"},{\"csc\":\"963\",\"name\":\"Syria\"},{\"csc\":\"886\",\"name\":\"Taiwan\"},{\"csc\":\"992\",\"name\":\"Tajikistan\"},{\"csc\":\"255\",\"name\":\"Tanzania\"},{\"csc\":\"66\",\"name\":\"Thailand\"},{\"csc\":\"228\",\"name\":\"Togo\"},{\"csc\":\"676\",\"name\":\"Tonga\"},{\"csc\":\"1868\",\"name\":\"Trinidad and Tobago\"},{\"csc\":\"216\",\"name\":\"Tunisia\"},{\"csc\":\"90\",\"name\":\"Turkey\"},{\"csc\":\"993\",\"name\":\"Turkmenistan\"},{\"csc\":\"256\",\"name\":\"Uganda\"},{\"csc\":\"380\",\"name\":\"Ukraine\"},{\"csc\":\"971\",\"name\":\"United Arab Emirates\"},{\"csc\":\"44\",\"name\":\"United Kingdom\"},{\"csc\":\"1\",\"name\":\"United States\"},{\"csc\":\"598\",\"name\":\"Uruguay\"},{\"csc\":\"998\",\"name\":\"Uzbekistan\"},{\"csc\":\"58\",\"name\":\"Venezuela\"},{\"csc\":\"84\",\"name\":\"Vietnam\"},{\"csc\":\"967\",\"name\":\"Yemen\"},{\"csc\":\"263\",\"name\":\"Zimbabwe\"},{\"csc\":\"260\",\"name\":\"Zambia\"},{\"csc\":\"970\",\"name\":\"Palestine\"}]");
                // An empty array skips the loop, and the method then returns the new empty list.
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // optJSONObject returns null for a non-object element. That would throw at
                        // the next line, and the Throwable handler would stop filling, leaving the
                        // rows added so far.
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        cscList.add(new CscCountry(jsonObject.optString("csc"), jsonObject.optString("name")));
                    }
                }
            } catch (Throwable e) {
                // Any failure is only printed. The partly filled list is still returned, and a
                // later call refills it only if it is still empty.
                e.printStackTrace();
            }
        }
        return cscList;
    }

    /**
     * Copies known keys from a config object into this instance and returns this for chaining.
     * Missing string keys become "", ints 0 and booleans false through the opt getters. The two
     * lists are appended to, and location is changed only when its object is present.
     */
    public FPConfig parseFromResponseBodyData(JSONObject jsonObject) {
        defaultLoginType = jsonObject.optInt("default_login_type");
        defaultMobileCsc = jsonObject.optString("default_mobile_csc");
        switchPassportNeedChooseRole = jsonObject.optBoolean("switch_passport_need_choose_role");
        mobileCscUrl = jsonObject.optString("mobile_csc_country_list_url");
        icon = jsonObject.optString("icon");
        privacyAgreement = jsonObject.optString("privacy_agreement");
        userAgreement = jsonObject.optString("user_agreement");
        // Needs FunSdk.getActivity() to give a usable context at parse time. The values saved are
        // the "" defaults when the keys are missing.
        FunSPref.putStr(FunSdk.getActivity(), "privacy_agreement", privacyAgreement);
        FunSPref.putStr(FunSdk.getActivity(), "user_agreement", userAgreement);
        tipsUrl = jsonObject.optString("tips_url");

        JSONObject qlcObject = jsonObject.optJSONObject("quick_login_config");
        if (qlcObject != null) {
            enableQuickLogin = qlcObject.optBoolean("enable_quick_login");
        }

        // optInt(i) gives 0 for an element that is not a number, so a bad entry adds a 0 rather
        // than being skipped.
        JSONArray loginSupportTypeListData = FunJson.optJArray(jsonObject, "login_support_type_list");
        for (int i = 0; i < loginSupportTypeListData.length(); i++) {
            loginSupportTypeList.add(loginSupportTypeListData.optInt(i));
        }

        JSONArray bindSupportTypeListData = FunJson.optJArray(jsonObject, "bind_support_type_list");
        for (int i = 0; i < bindSupportTypeListData.length(); i++) {
            bindSupportTypeList.add(bindSupportTypeListData.optInt(i));
        }

        // When "location" is absent, both location fields keep their earlier values, null on a new
        // instance.
        JSONObject locationObj = FunJson.optJObject(jsonObject, "location");
        if (locationObj != null) {
            location.continent = FunJson.optString(locationObj, "continent");
            location.country = FunJson.optString(locationObj, "country");
        }

        // Returns the same instance so construction and parsing can be chained, as in new
        // FPConfig().parseFromResponseBodyData(obj).
        return this;
    }
}
