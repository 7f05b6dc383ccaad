/*
 * Robolectric tests that start a UnityPlayerActivity, register listeners on the ListenUnity
 * singleton, send system broadcasts and record what each listener reports as strings. Receivers
 * run only when the main looper is idled, so the position of each idle() call fixes the order of
 * the recorded list. Each test calls unregister on the shared singleton at the end.
 */
package com.ObdeVio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.lorlabex.ww2.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListenUnityTest {
    /** Unity's proxies hear each change of the network (0 none, 1 mobile, 2 Wi-Fi) and of the headset (0 Bluetooth, 1 wired). */
    @Test
    public void netAndHeadsetChangesReachUnity() {
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Android keeps the network's last broadcast sticky: a new receiver gets it at once
        activity.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        List<String> heard = new ArrayList<>();
        ListenUnity listen = ListenUnity.getInstance();
        listen.registerHeadsetChange(activity, type -> heard.add("headset " + type));
        // A wired plug with state 1 is recorded as "headset 1", and the connected Bluetooth
        // headset after it as "headset 0".
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        activity.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
        // This idle delivers both headset changes before the net listener exists, so both headset
        // entries come first in the list.
        shadowOf(Looper.getMainLooper()).idle();
        listen.registerNetChange(activity, type -> heard.add("net " + type));

        // With a connected Wi-Fi network active, the next connectivity broadcast is reported as 2.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // With no active network, the next broadcast is reported as 0.
        shadowOf(manager).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        listen.unregister();

        // The order traces the steps above: two headset entries, the sticky report on
        // registration, Wi-Fi, then no network.
        assertEquals(List.of("headset 1", "headset 0", "net 1", "net 2", "net 0"), heard);
    }

    /** With the network heard too, a headset change reaches Unity once, and still reaches it after the network is let go. */
    @Test
    public void headsetChangesArriveOnceAlongsideNetListeningAndAfterIt() {
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        List<String> heard = new ArrayList<>();
        ListenUnity listen = ListenUnity.getInstance();
        listen.registerHeadsetChange(activity, type -> heard.add("headset " + type));
        // The net listener records nothing; it is only there to check that registering for the
        // network does not duplicate headset reports.
        listen.registerNetChange(activity, type -> { });
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        // Only the network receiver is removed here, so the Bluetooth change that follows must
        // still arrive as "headset 0".
        listen.unregisterNetchange();
        activity.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        listen.unregister();

        // Exactly two entries means each headset change was heard once.
        assertEquals(List.of("headset 1", "headset 0"), heard);
    }
}
