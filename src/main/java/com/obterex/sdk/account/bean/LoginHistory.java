/*
 * Keeps one login record and serializes part of it to JSON. formatTime turns the record's
 * millisecond timestamp into a localized "time ago" string.
 */
package com.obterex.sdk.account.bean;

import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunStrUtil;

import org.json.JSONObject;

public final class LoginHistory {
    public long fpUid;
    public int type;
    public String name;
    public long time;
    public String session;
    public String commonUseText;
    public int count;

    public LoginHistory() {
    }

    public LoginHistory(long fpUid, int type, String name, long time, String session) {
        this.fpUid = fpUid;
        this.type = type;
        this.name = name;
        this.time = time;
        this.session = session;
    }

    /**
     * commonUseText and count are not written, so they are lost on a round trip through this JSON.
     */
    public JSONObject toJObject() {
        JSONObject jobj = new JSONObject();
        FunJson.put(jobj, "fpUid", fpUid);
        FunJson.put(jobj, "type", type);
        FunJson.put(jobj, "name", name);
        FunJson.put(jobj, "time", time);
        FunJson.put(jobj, "session", session);
        return jobj;
    }

    /**
     * Uses integer division at each step, and "month" means 30 days. For example, 90,000 ms ago
     * gives 90 s, which is over 60, so 1 minute. 45 days ago gives 1080 hours, then 45 days, then
     * 1 month. A time in the future gives a negative difference, which also counts as "just now".
     */
    public String formatTime() {
        long now = System.currentTimeMillis();
        //ms
        long diff = now - time;
        //s
        long diffSec = diff / 1000;
        // The limit is inclusive, so exactly 60 seconds still counts as just now. 61 s goes to the
        // minute branch and shows 1 minute.
        if (diffSec <= 60) {
            return FunResUtil.getString("fp_account_ui__last_time_in_just_now");
        } else {
            long diffMin = diffSec / 60;
            if (diffMin < 60) {
                return FunStrUtil.format(FunResUtil.getString("fp_account_ui__last_time_in_n_min_ago"), diffMin);
            } else {
                long diffHour = diffMin / 60;
                if (diffHour < 24) {
                    return FunStrUtil.format(FunResUtil.getString("fp_account_ui__last_time_in_n_hour_ago"), diffHour);
                } else {
                    long diffDay = diffHour / 24;
                    if (diffDay < 30) {
                        return FunStrUtil.format(FunResUtil.getString("fp_account_ui__last_time_in_n_day_ago"), diffDay);
                    } else {
                        long diffMonth = diffDay / 30;
                        return FunStrUtil.format(FunResUtil.getString("fp_account_ui__last_time_in_n_month_ago"), diffMonth);
                    }
                }
            }
        }
    }

    public String name() {
        return "";
    }
}
