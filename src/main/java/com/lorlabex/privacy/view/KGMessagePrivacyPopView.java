/*
 * Base class for the privacy consent popup: a subclass builds the views in initView and assigns
 * the protected view fields, and onClick acts on whichever of them was tapped. Agreeing closes
 * every window of the KGPrivacy group, reports success code 0 and stores the document version
 * under last_global_privacy_version. Refusing or closing exits the app. Back presses are ignored,
 * so only these views end the popup.
 */
package com.lorlabex.privacy.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.privacy.util.BiUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.SPUtil;
import com.lorlabex.tools.widget.KGViewGroup;

import org.json.JSONArray;

public abstract class KGMessagePrivacyPopView extends KGViewGroup implements View.OnClickListener {

    protected JSONArray mPrivacyArray;

    private long version;

    /**
     * mPrivacyArray and version are set before initView so a subclass can read them there. Fields
     * a subclass gives initializers are still unassigned at that point, because initView runs
     * inside this constructor.
     */
    public KGMessagePrivacyPopView(JSONArray documents, long gVersion) {
        super(KGTools.getActivity());

        setWindowGroup(KGPrivacy.class.getName());

        mPrivacyArray = documents;
        version = gVersion;

        initView();
    }

    /**
     * Gives the text "null" for a view with no tag, so the click report still carries a name.
     */
    private static String toStr(Object obj) {
        return obj == null ? "null" : obj.toString();
    }

    @Override
    public void onBackPressed() {
        // back is ignored, the popup stays open
    }

    protected TextView mUsePrivacy, mPrivacyAgreement, mDisagreeTv, mAgreeTv;
    protected ImageView mCloseIv;

    public abstract void initView();

    @Override
    public void onClick(View v) {
        String lang = KGPrivacy.getInstance().getConfig().getLang();
        if (v == mDisagreeTv) {
            BiUtil.click("refuse", lang);
            KGTools.exitApp();
        } else if (v == mAgreeTv) {
            KGWindowManager.closeWindowsByGroup(KGPrivacy.class.getName());
            BiUtil.click("agree", lang);
            KGPrivacy.getInstance().handlePrivacyCallback(
                    0,
                    "agree privacy"
            );
            SPUtil.putLong(KGTools.getActivity(), "last_global_privacy_version", version);

        } else if (v == mCloseIv) {
            BiUtil.click("confirm", lang);
            KGTools.exitApp();

        } else if (v == mUsePrivacy) {
            BiUtil.click(toStr(v.getTag()), lang);
            KGPrivacy.getInstance().openPrivacyWeb("TERMS_OF_USE");

        } else if (v == mPrivacyAgreement) {
            BiUtil.click(toStr(v.getTag()), lang);
            KGPrivacy.getInstance().openPrivacyWeb("PRIVACY_POLICY");
        }
    }
}
