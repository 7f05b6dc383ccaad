/*
 * Checks the OAID lookup under Robolectric, turning its callback into a blocking answer. The test
 * sets the device's OAID through MdidSdkHelper.deviceOaid to null, then to a value, then to null
 * again. It expects a failure, then a success, then the same success served from a cache.
 */
package com.lorlabex.tools.oaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.oaid.internal.OaidCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** The OAID lookup through the MSA SDK: a device without an ID service fails, one with it answers and is cached. */
@RunWith(RobolectricTestRunner.class)
public class OaidHelperTest {

    private static String lookup() throws InterruptedException {
        // A capacity of two leaves room even if both callbacks fire. poll waits at most five
        // seconds and returns null on a timeout, so the caller's startsWith would then throw.
        BlockingQueue<String> answer = new ArrayBlockingQueue<>(2);
        OaidHelper.getOaid(new OaidCallback() {
            @Override
            public void onSuccess(String oaid) {
                answer.add("ok " + oaid);
            }

            @Override
            public void onFail(String msg) {
                answer.add("fail " + msg);
            }
        });
        return answer.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void oaidComesFromTheDeviceServiceWhenThereIsOne() throws Exception {
        KGTools.setCurrentActivity(Robolectric.buildActivity(Activity.class).setup().get());
        MdidSdkHelper.deviceOaid = null;
        assertTrue("no ID service: a failure", lookup().startsWith("fail "));

        MdidSdkHelper.deviceOaid = "a1b2c3";
        assertEquals("ok a1b2c3", lookup());
        MdidSdkHelper.deviceOaid = null;
        // The device value is null again here, so only a value kept from the previous lookup can
        // produce this success.
        assertEquals("cached", "ok a1b2c3", lookup());
    }
}
