/*
 * Forwards analytics events, held as JSON objects, to one registered sender that is either a Java
 * listener or a Unity object and method name. Events sent before any sender exists are queued, and
 * registering a sender drains the queue and re-posts each event to the UI thread through sendBi.
 */
package com.lorlabex.tools.bi_helper;

import android.util.Log;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.unity.KGUnityHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * @Description: log 数据埋点类
 */
public final class BiHelper {

    private static final String TAG = "[sdk-log]";

    /**
     * Volatile so that a sender set on one thread is seen by sendBi on other threads; each
     * registration replaces it.
     */
    private static       volatile Sender biSender;

    /**
     * 设置 sender 之前发送的数据，设置后再依次发送
     */
    private static final List<JSONObject> delayTasks = Collections.synchronizedList(new ArrayList<>());

    /**
     * 检测缺了的执行
     */
    private static void checkAndExecDelayTask() {
        if (delayTasks.isEmpty()) {
            return;
        }

        int delayTime = 0;
        List<JSONObject> tasks;
        // Locks the list itself, the same monitor its synchronized wrapper uses, so sendBi cannot
        // queue an event between the copy and the clear.
        synchronized (delayTasks) {
            // The queue is taken and cleared in one step; the posted runnables hold their own
            // event references.
            tasks = new ArrayList<>(delayTasks);
            delayTasks.clear();
        }
        for (JSONObject task : tasks) {
            try {
                // Replays go back through sendBi, which now finds the sender; three queued events
                // run at 0, 20 and 40 ms, in queue order.
                ThreadUtil.runOnUI(() -> sendBi(task), delayTime);
                delayTime += 20;
            } catch (Throwable e) {
                Log.w(TAG, "[BiHelper.checkAndExecDelayTask] exec delay task fail", e);
            }
        }
    }

    public static void sendBi(JSONObject data) {
        KGLog.d(TAG, "[BiHelper.sendBi] data: " + data);

        Sender sender;
        // Checking the sender and queuing under the drain's lock means an event queued here is
        // already in the list before a later drain copies it.
        synchronized (delayTasks) {
            sender = biSender;
            if (sender == null) {
                delayTasks.add(data);
            }
        }
        if (sender != null) {
            sender.send(data);
        }
    }

    public static void setBiSender(String goName, String funcName) {
        biSender = new Sender(goName, funcName);
        checkAndExecDelayTask();
    }

    public static void setEventListener(BiEventListener l) {
        biSender = new Sender(l);
        checkAndExecDelayTask();
    }

    /**
     * Each constructor sets just one target, so an instance delivers either to the listener or to
     * Unity, never both.
     */
    private static final class Sender {

        private final String          mGoName;
        private final String          mFuncName;
        private final BiEventListener mListener;

        public Sender(BiEventListener l) {
            mListener = l;
            mGoName   = null;
            mFuncName = null;
        }

        public Sender(String goName, String funcName) {
            mGoName   = goName;
            mFuncName = funcName;
            mListener = null;
        }

        public void send(JSONObject data) {
            if (data == null) {
                Log.d(TAG, "BiHelper.Sender.send: data is null...");
                return;
            }

            if (mListener != null) {
                mListener.onSend(data);
            }

            if (mGoName != null && mFuncName != null) {
                KGUnityHelper.sendToUnity(mGoName, mFuncName, data.toString());
            }
        }
    }

    public interface BiEventListener {
        void onSend(JSONObject data);
    }
}
