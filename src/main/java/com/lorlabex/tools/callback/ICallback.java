package com.lorlabex.tools.callback;

import com.milavia.sdk.base.interfaces.ICommonCallback;

/** The base library's ICommonCallback under this package's name. */
public interface ICallback<T> extends ICommonCallback<T> {
}
