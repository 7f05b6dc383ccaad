package com.lorlabex.privacy.impl.view;

import com.lorlabex.privacy.view.BasePrivacyPopView;

/**
 * The privacy popup with a title, a message with links and two buttons: the CN dialogs, and the
 * global popup and exit confirms.
 */
public class KGLocalPrivacyPopView extends BasePrivacyPopView {
}
