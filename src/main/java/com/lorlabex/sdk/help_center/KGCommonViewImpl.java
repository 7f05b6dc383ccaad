package com.lorlabex.sdk.help_center;

import android.app.Activity;

/**
 * The tickets window. It is an FAQ window with its own identifier, so KGWindowManager tells the
 * two apart, and its close reports window 1.
 */
public class KGCommonViewImpl extends KGFAQViewImpl {

    public KGCommonViewImpl(Activity context, String url, boolean isIgnoreFaqVersion) {
        super(context, url, isIgnoreFaqVersion);
        setWindowIdentifier(KGCommonViewImpl.class.getName());
    }
}
