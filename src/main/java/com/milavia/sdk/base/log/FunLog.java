/*
 * Gates all SDK logging behind one static switch and writes to the Android log under a single tag.
 * Verbose, info, debug and plain-warn messages pass through log, which splits long text into
 * 4000-character pieces, while error calls and the warn overloads with a throwable or arguments
 * call Log directly without splitting. The format helper fills each brace pair with the next
 * argument, turning throwables into stack traces, and appends any unused arguments after a
 * separator line. Calling setDebugConfig(true) locks the switch so later setLogEnable calls are
 * ignored.
 */
package com.milavia.sdk.base.log;

import android.text.TextUtils;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * ================================================
 * 描述：统一控制是否打印日志的入口
 * ================================================
 */
public final class FunLog {

    /**
     * 打印日志的 tag
     */
    public static final String TAG = "F+Sdk";
    /**
     * Android日志的单条消息上限
     * 如果超过，需要拆成多条打印
     */
    private static final int CHUNK_SIZE = 4000;

    /**
     * SDK中所有打印日志开关
     */
    private static boolean debug;
    /**
     * When true, setLogEnable has no effect; only setDebugConfig changes this flag.
     */
    private static boolean configDebug = false;

    public static Boolean getLogEnable() {
        // Autoboxed from the primitive field, so it is never null.
        return debug;
    }

    public static void setLogEnable(boolean isDebug) {
        // Logging forced on by setDebugConfig(true) cannot be turned off here.
        if (configDebug) return;
        debug = isDebug;
    }

    public static void setDebugConfig(boolean isDebug) {
        configDebug = isDebug;
        // Sets both fields, so setDebugConfig(false) both disables logging and unlocks
        // setLogEnable.
        debug = isDebug;
    }

    public static boolean isConfigDebug() {
        return configDebug;
    }

    public static void v(String msg) {
        if (!debug) return;
        log(Log.VERBOSE, msg);
    }

    public static void v(String msg, Object... format) {
        if (!debug) return;
        log(Log.VERBOSE, format(msg, format));
    }

    public static void i(String msg) {
        if (!debug) return;
        log(Log.INFO, msg);
    }

    public static void i(String msg, Object... format) {
        if (!debug) return;
        log(Log.INFO, format(msg, format));
    }

    public static void d(String msg) {
        if (!debug) return;
        log(Log.DEBUG, msg);
    }

    public static void d(String msg, Object... format) {
        if (!debug) return;
        log(Log.DEBUG, format(msg, format));
    }

    public static void w(String msg) {
        if (!debug) return;
        log(Log.WARN, msg);
    }

    public static void w(String msg, Throwable tr) {
        if (!debug) return;
        // Goes straight to Log.w, so a message over the 4000-character limit is not split.
        Log.w(TAG, msg, tr);
    }

    /**
     * A call such as w(msg, someThrowable) resolves to the Throwable overload above, not this
     * varargs one.
     */
    public static void w(String msg, Object... format) {
        if (!debug) return;
        Log.w(TAG, format(msg, format));
    }

    public static void e(String msg) {
        if (!debug) return;
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable tr) {
        if (!debug) return;
        Log.e(TAG, msg, tr);
    }

    public static void e(String msg, Object... format) {
        if (!debug) return;
        Log.e(TAG, format(msg, format));
    }

    /**
     * 普通日志超过限制则需要通过for循环分批加印
     * 这里进行分批判断
     */
    private static void log(int priority, String msg) {
        // A null message is dropped silently.
        if (msg == null) return;
        int msgLength = msg.length();
        // Example: a 9000-character message prints as pieces at offsets 0, 4000 and 8000, of
        // lengths 4000, 4000 and 1000.
        if (msgLength < CHUNK_SIZE) {
            switchLog(priority, msg);
            return;
        }

        int i = 0;
        try {
            for (; i < msgLength; i += CHUNK_SIZE) {
                int count = Math.min(msgLength - i, CHUNK_SIZE);
                switchLog(priority, msg.substring(i, i + count));
            }
        } catch (Exception e) {
            // On failure the whole message is written once more as a single warning.
            Log.w(TAG, "[FunLog|log] print log info failed: " + msg, e);
        }
    }

    private static void switchLog(int priority, String msg) {
        // A priority not listed here prints nothing.
        switch (priority) {
            case Log.ERROR:
                Log.e(TAG, msg);
                break;
            case Log.WARN:
                Log.w(TAG, msg);
                break;
            case Log.INFO:
                Log.i(TAG, msg);
                break;
            case Log.DEBUG:
                Log.d(TAG, msg);
                break;
            case Log.VERBOSE:
                Log.v(TAG, msg);
                break;
        }
    }


    private static String getStackTrace(Throwable throwable) {
        Throwable cause = throwable;
        while (cause != null) {
            cause = cause.getCause();
        }
        final Writer result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        // printStackTrace also writes the chained causes.
        throwable.printStackTrace(printWriter);
        printWriter.flush();
        return result.toString();
    }

    private static String format(String str, Object... args) {
        try {
            // With an empty template or no arguments, braces stay literal.
            if (TextUtils.isEmpty(str) || args.length == 0) return str;
            int preIndex = 0;
            int argIndex = 0;
            int preBraceIndex = 0;
            int curBraceIndex = 0;
            int fomatCount = 0;
            StringBuilder sbReturn = new StringBuilder(str.length() * 2);
            int length = str.length();
            for (int i = 0; i < length; i++) {
                char ch = str.charAt(i);
                // Records the latest '{'; a later '}' then closes a placeholder, and any text
                // between the braces is discarded.
                if (ch == '{') {
                    preBraceIndex = i;
                } else if (ch == '}') {
                    curBraceIndex = i;
                    fomatCount++;
                }
                // Example: "a{}b{x}c" with (1, 2): at '}' index 2 it appends "a" then 1 and moves
                // preIndex to 3; at index 6 it appends "b" then 2; the tail adds "c", giving
                // "a1b2c".
                if (fomatCount > 0 && curBraceIndex > preBraceIndex) {
                    sbReturn.append(str, preIndex, preBraceIndex);
                    // More placeholders than arguments makes this index throw; the catch below
                    // logs a warning and the method returns an empty string.
                    final Object curArg = args[argIndex];
                    if (curArg instanceof Throwable) {
                        sbReturn.append('\n');
                        sbReturn.append(getStackTrace((Throwable) curArg));
                    } else {
                        sbReturn.append(curArg);
                    }
                    argIndex++;
                    fomatCount = 0;
                    preIndex = curBraceIndex + 1;
                }
            }
            sbReturn.append(str, preIndex, str.length());

            // Unused arguments follow a dashed line, each as " $<value>" or, for a throwable, a
            // stack trace.
            if (argIndex < args.length) {
                sbReturn.append("\n--------------------------------------------------\n");
                for (; argIndex < args.length; argIndex++) {
                    final Object argsIndex = args[argIndex];
                    if (argsIndex instanceof Throwable) {
                        sbReturn.append('\n');
                        sbReturn.append(getStackTrace((Throwable) argsIndex));
                    } else {
                        sbReturn.append(" $<").append(argsIndex).append('>');
                    }
                }
            }
            return sbReturn.toString();
        } catch (Exception e) {
            StringBuilder builder = new StringBuilder(str.length() * 2);
            builder.append("[FunLog|format] str format failed: ").append(str).append('#');
            for (Object argsIndex :
                    args) {
                builder.append(argsIndex).append('|');
            }
            // This warning prints only while debug is true.
            w(builder.toString(), e);
        }
        return "";
    }

    public static void logVersion(String module, String fpxVer, String sdkVer, String extData) {
        // Not gated by debug, so version info is logged on every call.
        Log.d(TAG, "F+Version:<module: " + module + " " + "|| fpxVer: " + fpxVer + " ||" + " sdkVer: " + sdkVer + " ||" + " #" + extData + ">");
    }

}
