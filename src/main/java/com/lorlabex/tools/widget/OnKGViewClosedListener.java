package com.lorlabex.tools.widget;

import com.milavia.sdk.base.widget.interfaces.IFunView;

/** Told when a window has been closed: the base library's close listener under this name. */
public interface OnKGViewClosedListener extends IFunView.OnFunViewCloseListener {
}
