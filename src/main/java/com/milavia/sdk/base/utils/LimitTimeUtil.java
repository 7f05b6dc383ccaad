/*
 * Rate-limits actions per string key: each LimitTime lets at most itemCount calls pass isLegal
 * within any rang milliseconds of elapsed realtime.
 */
package com.milavia.sdk.base.utils;

import android.os.SystemClock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 频率限制工具类
 */
public class LimitTimeUtil {
    private final static Map<String, LimitTime> map = new ConcurrentHashMap<>();

    private LimitTimeUtil() {

    }

    /**
     * The first call for a key fixes rang and itemCount; later calls with other values get the
     * existing limiter unchanged.
     */
    public synchronized static LimitTime getLimitTime(String key, long rang, int itemCount) {
        LimitTime limitTime = map.get(key);
        if (limitTime == null) {
            limitTime = new LimitTime(rang, itemCount);
            map.put(key, limitTime);
        }
        return limitTime;
    }

    public static class LimitTime {
        private final long rang;
        private final LinkedBlockingQueue<Long> queue;

        private LimitTime(long rang, int itemCount) {
            this.rang = rang;
            // Pre-filled with itemCount zeros, so the first itemCount calls pass once uptime
            // exceeds rang. itemCount must be positive, since LinkedBlockingQueue rejects a
            // capacity below one.
            queue = new LinkedBlockingQueue<>(itemCount);
            while (itemCount > 0) {
                try {
                    queue.offer(0L);
                } catch (Exception ignored) {

                }
                itemCount--;
            }
        }

        /**
         * 是否合法
         *
         * @return true为合法，false为非法
         */
        public synchronized boolean isLegal() {
            try {
                // The head is the oldest of the last itemCount pass times. With itemCount 3 and
                // rang 1000: passes at 5000, 5100, 5200; at 5300 the head 5000 is only 300 old, so
                // false; at 6001 it passes and 5000 is evicted.
                final Long last = queue.peek();
                Long lastTime = (last == null) ? 0 : last;
                long newTime = SystemClock.elapsedRealtime();
                final boolean isPass = (newTime - lastTime > rang);
                if (isPass) {
                    if (!queue.offer(newTime)) {
                        queue.poll();
                        queue.offer(newTime);
                    }
                }
                return isPass;
            } catch (Exception e) {
                // Any exception lets the call pass.
                return true;
            }
        }
    }
}
