/*
 * Replaces FunSdk's BI interface with one that records each event as its name, a space, then its
 * JSON. It then fires two events and checks their names and the login fields.
 */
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

        FunBiUtils.selectLoginWay("mail");
        FunBiUtils.hostRequest("api.example.test", 3);

        assertEquals(2, events.size());
        // Splitting at the first space only keeps the JSON whole, even if its values hold spaces.
        String[] login = events.get(0).split(" ", 2);
        assertEquals("fp_user_center", login[0]);
        JSONObject json = new JSONObject(login[1]);
        assertEquals("select_login_way sdk mail", json.getString("type") + " " + json.getString("datafrom") + " "
                + json.getString("login_type"));
        // Only the name of the host event is checked.
        assertEquals("domain_fail", events.get(1).split(" ", 2)[0]);
    }
}
