package com.milavia.sdk.base.utils;

import static org.junit.Assert.assertEquals;

import com.milavia.sdk.base.FunSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** BI events reach the BIInterface set on FunSdk. */
@RunWith(RobolectricTestRunner.class)
public class FunBiUtilsTest {

    @Test
    public void eventsReachTheBiInterfaceWithTheirFields() throws Exception {
        List<String> events = new ArrayList<>();
        FunSdk.setBiInterface((eventName, json) -> events.add(eventName + " " + json));

        FunBiUtils.bindResult("1001", "role-7", "Knight", "success", "");
        FunBiUtils.hostRequest("api.example.test", 3);

        assertEquals(2, events.size());
        String[] bind = events.get(0).split(" ", 2);
        assertEquals("fp_user_center", bind[0]);
        JSONObject json = new JSONObject(bind[1]);
        assertEquals("bind_result sdk 1001 Knight role-7", json.getString("type") + " " + json.getString("datafrom") + " "
                + json.getString("fp_uid") + " " + json.getString("name") + " " + json.getString("uid"));
        assertEquals("domain_fail", events.get(1).split(" ", 2)[0]);
    }
}
