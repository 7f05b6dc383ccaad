/*
 * Event bus that delivers events to registered listeners on the Android main thread. A producer
 * calls buildEvent, sets a tag or id and any data, optionally attaches a Callback and picks the
 * thread it runs on, then calls post, which queues the event on a main-looper Handler.
 * handleMessage copies the listener set under a class-wide lock and calls every non-null listener
 * with the event, and a listener may answer through tryCallback. The lock is shared by all
 * FunEventHandler instances, and because of the snapshot, a listener registered or removed during
 * dispatch only affects later events.
 */
package com.milavia.sdk.base.event_dispatch;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * [事件调度中心]
 */
public final class FunEventHandler {

    public interface Callback {

        void onCallback(FunEventData data);

    }

    public interface FunEventListener {

        /**
         * 事件调度回调
         *
         * @param event 事件
         */
        void onFunEventReceive(FunEvent event);

    }

    /**
     * Bound to the main looper, so listeners run on the main thread whichever thread called post.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 遍历分发事件
            final List<FunEventListener> listeners;
            synchronized (FunEventHandler.class) {
                listeners = new ArrayList<>(mListeners.keySet());
            }
            for (FunEventListener listener : listeners) {
                if (listener == null) {
                    // 空值保护
                    continue;
                }
                listener.onFunEventReceive((FunEvent) msg.obj);
            }
        }
    };

    /**
     * {@link FunEventListener}
     */
    private final HashMap<FunEventListener, Void> mListeners = new HashMap<>();

    /**
     * 生成事件
     *
     * @return 事件
     */
    public FunEvent buildEvent() {
        return new FunEvent(mHandler);
    }

    /**
     * 注册 [事件监听器]
     *
     * @param listener 监听器
     */
    public void register(FunEventListener listener) {
        synchronized (FunEventHandler.class) {
            // A null listener throws NullPointerException here through getClass. Registering the
            // same listener twice keeps one entry, so it is still called once per event.
            FunLog.d("[FunEventHandler|register] {0}", listener.getClass().getName());
            mListeners.put(listener, null);
        }
    }

    /**
     * 反注册 [事件监听器]
     *
     * @param listener 监听器
     */
    public void unregister(FunEventListener listener) {
        synchronized (FunEventHandler.class) {
            mListeners.remove(listener);
        }
    }

    /**
     * [事件]
     */
    public static class FunEvent {

        /**
         * 在UI线程回调
         * <p>
         * 调用 {@link #backToUIThread()}、{@link #backToWorkThread()} 后，会在指定线程里回调。
         *
         */
        private static final int UI_THREAD = 1;

        /**
         * 在工作线程回调
         */
        private static final int WORK_THREAD = 2;

        private final Handler mHandler;

        private Callback mCallback;

        private FunEventData mData;

        /**
         * Stays 0 unless backToUIThread or backToWorkThread is called, and with 0 tryCallback runs
         * the callback inline.
         */
        private int mBackThread;

        /**
         * 0 also means "no id", so an event with id 0 must carry a tag to be posted.
         */
        private int mId;

        private String mTag;

        private FunEvent(Handler handler) {
            mHandler = handler;
        }

        /**
         * 在UI线程回调。
         * <p>
         * 调用 {@link #backToUIThread()}、{@link #backToWorkThread()} 后，会在指定线程里回调。
         */
        public FunEvent backToUIThread() {
            mBackThread = UI_THREAD;
            return this;
        }

        /**
         * 在工作线程回调
         */
        public FunEvent backToWorkThread() {
            mBackThread = WORK_THREAD;
            return this;
        }

        /**
         * 获取数据
         *
         * @return 数据
         */
        public FunEventData data() {
            // Created lazily, so data, getVal, put and putAll all share one map, and an event that
            // carries no data allocates none.
            if (mData == null) {
                mData = new FunEventData();
            }
            return mData;
        }

        /**
         * 获取数据值
         *
         * @param key 键
         * @return 值
         */
        public <V> V getVal(String key) {
            if (mData == null) {
                mData = new FunEventData();
            }
            return mData.get(key);
        }

        /**
         * 获取事件 id
         *
         * @return 事件 id
         */
        public int id() {
            return mId;
        }

        /**
         * 发送事件
         */
        public void post() {
            // The tag or id is checked only here, so a half-built event fails when it is posted.
            // Posting the same event twice delivers it twice.
            if (mTag == null && mId == 0) {
                // 检查是否设置了事件 tag 或 id
                throw new IllegalArgumentException("[FunEventHandler|FunEvent] Please set tag or id");
            }
            // Message.obtain takes a pooled Message, and sendToTarget queues it on mHandler, whose
            // handleMessage reads the event back from msg.obj.
            Message.obtain(mHandler, 0, this).sendToTarget();
        }

        /**
         * 追加事件数据
         *
         * @param key   键
         * @param value 值
         */
        public FunEvent put(String key, Object value) {
            if (mData == null) {
                mData = new FunEventData();
            }
            mData.put(key, value);
            return this;
        }

        /**
         * 追加所有事件数据
         *
         * @param data 数据
         */
        public FunEvent putAll(Map<String, Object> data) {
            if (mData == null) {
                mData = new FunEventData();
            }
            mData.putAll(data);
            return this;
        }

        /**
         * 设置 [回调接口]
         *
         * @param callback 回调
         */
        public FunEvent setCallback(Callback callback) {
            mCallback = callback;
            return this;
        }

        /**
         * 设置事件 id
         *
         * @param id 事件 id
         */
        public FunEvent setId(int id) {
            mId = id;
            return this;
        }

        /**
         * 设置事件 tag
         *
         * @param tag 事件 tag
         */
        public FunEvent setTag(String tag) {
            mTag = tag;
            return this;
        }

        public String tag() {
            return mTag;
        }

        public void tryCallback(FunEventData data) {
            // Without a callback, the reply data is dropped silently.
            if (mCallback == null) {
                return;
            }
            // UI_THREAD hands the call to ThreadUtil.runOnUI and WORK_THREAD hands it to
            // ThreadUtil.exec. Any other value, including the unset 0, runs the callback
            // synchronously on the thread that called tryCallback.
            switch (mBackThread) {
                case UI_THREAD:
                    ThreadUtil.runOnUI(() -> mCallback.onCallback(data));
                    break;

                case WORK_THREAD:
                    ThreadUtil.exec(() -> mCallback.onCallback(data));
                    break;

                default:
                    mCallback.onCallback(data);
                    break;
            }
        }

    }

}
