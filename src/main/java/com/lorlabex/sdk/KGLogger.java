/*
 * Android log wrapper whose output is gated by one static flag that is off by default and set
 * through setLogEnable. The two-argument methods prefix the message with the caller's file, line
 * and method, taken from a stack trace. The three-argument methods prefix a file name that the
 * caller passes. _FILE_, _FUNC_, _LINE_ and getLineMethod read the stack in the same way, and
 * _TIME_ formats the current time.
 */
package com.lorlabex.sdk;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class KGLogger {
	/**
	 * While false, every logging method returns without building its message, so the stack walk in
	 * getFileLineMethod is skipped too.
	 */
	private static boolean DEBUG = false;

	public static void setLogEnable(boolean enable) {
		DEBUG = enable;
	}

	public static void i(String tag, String msg) {
		if(DEBUG)
			Log.i(tag, getFileLineMethod() + " >>> " + msg);
	}

	public static void d(String tag, String msg) {
		if(DEBUG)
			Log.d(tag, getFileLineMethod() + " >>> " + msg);
	}

	public static void w(String tag, String msg) {
		if(DEBUG)
			Log.w(tag, getFileLineMethod() + " >>> " + msg);
	}

	public static void e(String tag, String msg) {
		if(DEBUG)
			Log.e(tag, getFileLineMethod() + " >>> " + msg);
	}

	public static void i(String tag,String filename, String msg) {
		if(DEBUG)
			Log.i(tag, "[" + filename + "] >>> " + msg);
	}

	public static void d(String tag,String filename, String msg) {
		if(DEBUG)
			Log.d(tag, "[" + filename + "] >>> " + msg);
	}

	public static void w(String tag,String filename, String msg) {
		if(DEBUG)
			Log.w(tag, "[" + filename + "] >>> " + msg);
	}

	public static void e(String tag,String filename, String msg) {
		if(DEBUG)
			Log.e(tag, "[" + filename + "] >>> " + msg);
	}

	private static String getFileLineMethod() {
		// Frame 0 is this method, frame 1 the public logging method and frame 2 its caller. So a
		// call from a method foo through KGLogger.i yields foo's file, line and name. Calling this
		// through one more wrapper would report the wrong frame.
		StackTraceElement traceElement = ((new Exception()).getStackTrace())[2];
		return "[KGSDK:" + traceElement.getFileName() + "|" + traceElement.getLineNumber() + "|"
				+ traceElement.getMethodName() + "]";
	}

	/**
	 * Index 1 is the direct caller of _FILE_. _FUNC_ and _LINE_ also use index 1, the
	 * direct caller.
	 */
	public static String _FILE_() {
		return ((new Exception()).getStackTrace())[1].getFileName();
	}

	public static String _FUNC_() {
		return ((new Exception()).getStackTrace())[1].getMethodName();
	}

	public static int _LINE_() {
		return ((new Exception()).getStackTrace())[1].getLineNumber();
	}

	public static String _TIME_() {
		Date now = new Date(); 
		// Built per call, since SimpleDateFormat is not thread-safe; gives millisecond precision
		// in the device's default time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		return dateFormat.format(now);
	}

	public static String getLineMethod() {
		// Index 2 is the caller of getLineMethod's caller, as in getFileLineMethod; each of the
		// two parts builds its own Exception.
		return "[" + ((new Exception()).getStackTrace())[2].getLineNumber() + " | "
				+ ((new Exception()).getStackTrace())[2].getMethodName() + "]";
	}

}
