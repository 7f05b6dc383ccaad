package com.lorlabex.privacy.data;

import java.util.List;

import org.json.JSONArray;

/**
 * What the global, KR and JP popups and their exit confirms show, read from the server's config.
 */
public class Data {
    public String lang;
    public long version;
    public String title;
    public String content;
    public String agreeThenConfirm;
    public String btnAgreeText;
    public String btnDisagreeText;
    public String btnAllAgreeText;
    public List<PrivacyBean> privacyBeanList;
    public JSONArray agreeArray;
    public String confirmContent;
    public String confirmDo;
    public String confirmCancel;
    public JSONArray jpPrivacyArray;
    public String jpTipMessage;
    public PrivacyBean jpUseTerms;
    public PrivacyBean jpPrivacyPolicy;
    /** The exit confirms centre their message. */
    public boolean isCenter;
    public CharSequence contentSpan;
}
