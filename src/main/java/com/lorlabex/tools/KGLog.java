/*
 * Static logging wrapper over android.util.Log in which every output is gated by the DEBUG flag. A
 * static initializer turns DEBUG and FORCE_DEBUG on when the host app declares a bool resource
 * named kg_sdk_debug_log. setDebug and setDebugConfig change the flags later, and when FORCE_DEBUG
 * and DEBUG are both true, logging is locked on. The _F variants format through StrUtil.formatStr
 * only after the flag check, so disabled logs skip formatting. The info methods split long
 * messages into CHUNK_SIZE pieces.
 */
package com.lorlabex.tools;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

public class KGLog {

    public static final String _TAG = "[sdk-log]";
    /**
     * Info messages at or above this length are printed in pieces, so each logcat entry holds at
     * most 4000 characters.
     */
    private static final int CHUNK_SIZE = 4000;
    /**
     * 强制debug，为true且{@link #DEBUG}也为true时，{@link #setDebug(boolean)}无法修改日志状态
     */
    private static boolean FORCE_DEBUG = false;
    private static boolean DEBUG = false;

    /**
     * 初始化日志输出<br>
     * 应用包中存在bool资源<b>kg_sdk_debug_log</b>时，强制打开debug日志
     */
    static {
        try {
            // getIdentifier returns 0 when the resource is absent, so only a declared
            // kg_sdk_debug_log bool enables logging; its value is never read. Any Throwable here
            // is logged and leaves DEBUG false.
            Context context = KGTools.getAppContext();
            final String packageName = context.getPackageName();
            final int identifier = context.getResources()
                    .getIdentifier("kg_sdk_debug_log", "bool", packageName);
            if (identifier > 0) {
                DEBUG = FORCE_DEBUG = true;
            }
        } catch (Throwable e) {
            Log.w(_TAG, "[KGLog] set KGLog debug fail", e);
        }
        Log.d(_TAG, "[KGLog] sdk log state: " + DEBUG);
    }

    public static void d(String tag, String msg) {
        if (DEBUG) Log.d(tag, msg);
    }

    public static void d(String tag, String msg,Exception e) {
        if (DEBUG) Log.d(tag, msg, e);
    }

    public static void d(String tag, String msg,Throwable throwable) {
        if (DEBUG) Log.d(tag, msg, throwable);
    }

    public static void d_F(String tag, String format,Object... args) {
        if (DEBUG) {
            // Formatting happens inside the DEBUG check, and d checks the flag again before
            // logging.
            d(tag, StrUtil.formatStr(format, args));
        }
    }

    public static void e(String tag, String msg) {
        if (DEBUG) Log.e(tag, msg);
    }

    public static void e(String tag, String msg,Exception e) {
        if (DEBUG) Log.e(tag, msg, e);
    }

    public static void e(String tag, String msg,Throwable throwable) {
        if (DEBUG) Log.e(tag, msg, throwable);
    }

    public static void e_F(String tag, String format,Object... args) {
        if (DEBUG) {
            e(tag, StrUtil.formatStr(format, args));
        }
    }

    @Deprecated
    public static void format(int level,String format,Object... args) {
        if (DEBUG) {
            String msg = StrUtil.formatStr(format, args);
            // Only the five standard levels print, and any other level value writes nothing. INFO
            // goes through i, so long messages are chunked.
            switch (level) {
                case Log.VERBOSE: Log.v(_TAG, msg); break;
                case Log.DEBUG: Log.d(_TAG, msg);break;
                case Log.INFO: i(_TAG, msg); break;
                case Log.WARN: Log.w(_TAG, msg); break;
                case Log.ERROR: Log.e(_TAG, msg); break;
            }
        }
    }

    /**
     * 日志输出前信息：方法和文件
     * <p>
     * {@code [文件名|方法名] ==>} + {@code '\n'}
     */
    private static StringBuilder getFileNameAndMethodName() {
        try {
            StackTraceElement[] traceElements = new Exception().getStackTrace();
            StackTraceElement traceElement = traceElements[2];
            String className = traceElement.getFileName();
            if (!TextUtils.isEmpty(className)) {
                return new StringBuilder()
                        .append('[')
                        .append(className, 0, className.length() - 5)
                        .append('|')
                        .append(traceElement.getMethodName())
                        .append("] ==>\n");
            }
        } catch (Throwable e) {
        }
        return new StringBuilder();
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            final int length = StrUtil.length(msg);
            // Example: a 9000-character message prints as three entries covering 0-4000, 4000-8000
            // and 8000-9000. A message of exactly 4000 takes this branch and prints once.
            if (length >= CHUNK_SIZE) {// 超过CHUNK_SIZE时分段输出
                if (msg == null) {
                    return;
                }
                for (int i = 0; i < length; i += CHUNK_SIZE) {
                    int count = Math.min(length - i, CHUNK_SIZE);
                    try {
                        Log.i(tag, msg.substring(i, i + count));
                    } catch (Exception e) {
                        Log.w(tag, "[KGLog|i|1]==> print log info failed", e);
                        return;
                    }
                }
            } else {
                Log.i(tag, msg);
            }
        }
    }

    public static void i(String tag, String msg, Object arg) {
        if (DEBUG) {
            // msg and arg are joined by StringBuilder.append, so null parts appear as "null"; the
            // same chunking then applies.
            msg = new StringBuilder(256).append(msg).append(arg).toString();

            final int length = StrUtil.length(msg);
            if (length >= CHUNK_SIZE) {// 超过CHUNK_SIZE时分段输出
                for (int i = 0; i < length; i += CHUNK_SIZE) {
                    int count = Math.min(length - i, CHUNK_SIZE);
                    try {
                        Log.i(tag, msg.substring(i, i + count));
                    } catch (Exception e) {
                        Log.w(tag, "[KGLog|i|2]==> print log info failed", e);
                        return;
                    }
                }
            } else {
                Log.i(tag, msg);
            }
        }
    }

    public static void i(String tag, String msg, Object arg1, Object arg2) {
        if (DEBUG) {
            msg = new StringBuilder(256).append(msg).append(arg1).append(arg2).toString();

            final int length = StrUtil.length(msg);
            if (length >= CHUNK_SIZE) {// 超过CHUNK_SIZE时分段输出
                for (int i = 0; i < length; i += CHUNK_SIZE) {
                    int count = Math.min(length - i, CHUNK_SIZE);
                    try {
                        Log.i(tag, msg.substring(i, i + count));
                    } catch (Exception e) {
                        Log.w(tag, "[KGLog|i|3]==> print log info failed", e);
                        return;
                    }
                }
            } else {
                Log.i(tag, msg);
            }
        }
    }

    public static void i_F(String tag, String format,Object... args) {
        if (DEBUG) {

            i(tag, StrUtil.formatStr(format, args));
        }
    }

    public static boolean isForceDebug() {
        return FORCE_DEBUG;
    }

    /**
     * All the level checks report the same DEBUG flag; there is no filtering by level.
     */
    public static boolean isLogD() {
        return DEBUG;
    }

    public static boolean isLogI() {
        return DEBUG;
    }

    public static boolean isLogV() {
        return DEBUG;
    }

    @Deprecated
    public static void json(final String text) {
        // IGNORE
    }

    @Deprecated
    public static void json(final JSONObject obj) {
        // IGNORE
    }

    /**
     * 设置debug状态
     *
     * @param debug  debug状态
     */
    public static void setDebug(boolean debug) {
        // 当设置为强制打开log时和打开的同时，debug无法关闭，使其他设置此类的方法无法修改日志状态
        if (FORCE_DEBUG && DEBUG) {
            // While FORCE_DEBUG is true but DEBUG is false, setDebug still works; once both are
            // true, only setDebugConfig can clear DEBUG.
            return;
        }
        DEBUG = debug;
    }

    /**
     * 调试log打开
     * <p>
     * debug：debug调试标志
     * FORCE_DEBUG: 强制调试开关 直接打开
     */
    public static void setDebugConfig(boolean debug) {
        // FORCE_DEBUG stays true afterwards. So setDebugConfig(true) locks logging on against
        // setDebug, while setDebugConfig(false) still lets setDebug enable it later.
        FORCE_DEBUG = true;
        DEBUG = debug;
    }

    @Deprecated
    public static void setLogLevel(int level) {
        // IGNORE
    }

    public static void v(String tag, String msg) {
        if (DEBUG) Log.v(tag, msg);
    }

    public static void v(String tag, String msg, Object arg) {
        if (DEBUG) {
            // The message is built only when DEBUG is on, so disabled verbose calls with arguments
            // do no string work.
            Log.v(tag, new StringBuilder(128).append(msg).append(arg).toString());
        }
    }

    public static void v(String tag, String msg, Object arg1, Object arg2) {
        if (DEBUG) {
            Log.v(tag, new StringBuilder(128).append(msg).append(arg1).append(arg2).toString());
        }
    }

    public static void v_F(String tag, String format,Object... args) {
        if (DEBUG) {

            v(tag, StrUtil.formatStr(format, args));
        }
    }

    public static void w(String tag, String msg) {
        if (DEBUG) Log.w(tag, msg);
    }

    public static void w(String tag, String msg,Exception e) {
        if (DEBUG) Log.w(tag, msg, e);
    }

    public static void w(String tag, String msg,Throwable throwable) {
        if (DEBUG) Log.w(tag, msg, throwable);
    }

    public static void w_F(String tag, String format,Object... args) {
        if (DEBUG) {
            w(tag, StrUtil.formatStr(format, args));
        }
    }

}
