/*
 * Holds fixed names for privacy settings, display titles for legal documents, and fallback URLs
 * for the legal pages. Each of the four getters looks up a string resource by name in the current
 * activity through UIUtil. If that lookup comes back null or empty, the getter returns the
 * matching hardcoded private URL instead. An app can therefore swap any page by defining the
 * resource, with no change to this class.
 */
package com.lorlabex.privacy;

import android.text.TextUtils;

import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;

public class Constant {
    public static final String PRIVACY_CONFIG_SP = "privacy_config";
    public static final String LAST_PRIVACY_VERSION_SP = "last_privacy_version";
    /**
     * The plain default and the global default differ, 1 versus 0, so code that compares stored
     * versions must use the matching constant.
     */
    public static final int DEFAULT_PRIVACY_VERSION = 1;
    public static final String GLOBAL_PRIVACY_VERSION_SP = "last_global_privacy_version";
    public static final int GLOBAL_DEFAULT_PRIVACY_VERSION = 0;
    public static final String LAST_AGREE_TIMESTAMP_SP = "last_agree_timestamp";

    public static final String PRIVACY_POLICY_KEY = "PRIVACY_POLICY";
    public static final String SP_CN_PRIVACY_STATES = "SP_CN_PRIVACY_STATES";

    /**
     * Public and returned as is; unlike the four pages below, no resource lookup can override it.
     */
    public static final String CN_PRIVACY = "http://privacy-cdn.example/regist-rules_files/regist-rule.html";

    /**
     * Display titles keep their bracket characters, while FUND_SETTLEMENT_METHOD,
     * SPECIFIED_COMMERCIAL_TRANSACTION_LAW and TERMS_OF_USE simply equal their own names.
     */
    public static final String USER_AGREEMENT = "《用户协议》";
    public static final String PRIVACY_POLICY = "《隐私条款》";
    public static final String FUND_SETTLEMENT_METHOD = "FUND_SETTLEMENT_METHOD";
    public static final String SPECIFIED_COMMERCIAL_TRANSACTION_LAW = "SPECIFIED_COMMERCIAL_TRANSACTION_LAW";
    public static final String TERMS_OF_USE = "TERMS_OF_USE";

    public static final String CHILD_PROTECTION = "《儿童隐私保护指引》";
    public static final String THIRD_CONTENT = "《SDK第三方服务商目录》";


    /**
     * Private fallbacks, reached only through the getters below when the matching resource string
     * is missing.
     */
    private static final String USER_AGREEMENT_URL = "http://legal.example/compliance/userAgreement.html";
    private static final String PRIVACY_POLICY_URL = "http://legal.example/compliance/privacyAgreement.html";
    private static final String THIRD_SDK_URL = "https://legal.example/compliance/SDKServer.html";
    private static final String CHILD_PROTECTION_URL = "http://legal.example/compliance/children.html";


    public static String getUserAgreementUrl(){

        String url = UIUtil.getString(KGTools.getActivity(),"kg_sdk_cn_user_agreement_url");
        if (TextUtils.isEmpty(url)){
            url = USER_AGREEMENT_URL;
        }
        return url;
    }

    public static String getChildProtectionUrl(){

        // Same lookup-then-fallback pattern as getUserAgreementUrl, keyed on the child-protection
        // resource name.
        String url = UIUtil.getString(KGTools.getActivity(),"kg_sdk_cn_child_protection_url");
        if (TextUtils.isEmpty(url)){
            url = CHILD_PROTECTION_URL;
        }
        return url;
    }
    public static String getPrivacyPolicyUrl(){

        // Same lookup-then-fallback pattern, keyed on the privacy-policy resource name.
        String url = UIUtil.getString(KGTools.getActivity(),"kg_sdk_cn_privacy_policy_url");
        if (TextUtils.isEmpty(url)){
            url = PRIVACY_POLICY_URL;
        }
        return url;
    }
    public static String getThirdSdkUrl(){

        // Same lookup-then-fallback pattern, keyed on the third-party SDK list resource name.
        String url = UIUtil.getString(KGTools.getActivity(),"kg_sdk_cn_third_sdk_url");
        if (TextUtils.isEmpty(url)){
            url = THIRD_SDK_URL;
        }
        return url;
    }

}
