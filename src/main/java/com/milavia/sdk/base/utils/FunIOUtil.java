package com.milavia.sdk.base.utils;

import com.obterex.sdk.tool.util.FPIOUtil;

/**
 * The same helpers under the base library's name; FPIOUtil does the work.
 */
public class FunIOUtil extends FPIOUtil {
}
