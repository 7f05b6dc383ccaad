package com.lorlabex.privacy.impl.view;

import com.lorlabex.privacy.view.BasePrivacyPopView;

/**
 * The KR popup: the message, a box to tick for each item of the server's "agree" list (setPrivacyList),
 * agree (usable once every box is ticked), agree-all, and a close button that refuses.
 */
public class KR_PrivacyPopView extends BasePrivacyPopView {
}
