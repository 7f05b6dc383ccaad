package com.ObdeVio;

import android.app.Activity;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.atomic.AtomicBoolean;

public class ListenUnity extends BroadcastReceiver {


    /**
     * One receiver is shared by both register methods, which add their actions to the same filter.
     */
    private static final ListenUnity instance = new ListenUnity();
    IntentFilter intentFilter = new IntentFilter();
    boolean netinit = false;
    boolean headsetInit = false;



	static AudioManager mAudioManager = null;

	private Context appcontext;

	private boolean hasInit = false;

	public static ListenUnity getInstance() {
		return instance;
	}

    /**
     * Needs appcontext, which only a register call sets. Returns 0 for no network, 1 for
     * non-Wi-Fi, 2 for Wi-Fi.
     */
    public int  isNetWorkConnected(){//返回网络类型  // 0 为没有网络 1 为非 wifi 网络 2 为 wifi
        int mNetWork = 0;

        ConnectivityManager manager = (ConnectivityManager) appcontext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {

            NetworkInfo networkInfo = manager.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
                mNetWork = 1;

                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    mNetWork = 2;
                }

            }
        }

        return mNetWork;
    }


	private AtomicBoolean noNetWorkNotify = new AtomicBoolean(false);

    /**
     * No-op defaults mean broadcasts arriving before a callback is supplied never call through
     * null.
     */
    INetChange netCallback = new INetChange() {
        public void netChangeNotify(int type) {

        }
    };
    IHeadsetChange headsetCallback = new IHeadsetChange() {
        public void headsetChange(int type) {

        }
    };

    /**
     * -3 means no state has been seen yet.
     */
    private int lastNetType = -3;

    // the first reported state is only recorded, later ones are forwarded
    public void onNetChange(int type) {
        // The first state is only recorded, because registerNetChange already reports the current
        // state itself.
        if(lastNetType==-3){
            lastNetType = type;
            return;
        }

        // Maps -1, 0 and 1 to the 0, 1 and 2 codes of isNetWorkConnected; other values are
        // recorded without notifying.
        switch (type){
            case -1:
                netCallback.netChangeNotify(0);
                break;
            case 0:
                netCallback.netChangeNotify(1);
                break;
            case 1:
                netCallback.netChangeNotify(2);
                break;
        }

        lastNetType = type;

    }



	/**
	 * Repeated broadcasts with an unchanged state stop here and never reach onNetChange.
	 */
	private int LAST_TYPE = -3;

    @Override
	public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();


        if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            // MIN_VALUE as the default means a missing extra matches neither state.
            int newState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, Integer.MIN_VALUE);
            if (newState == BluetoothHeadset.STATE_CONNECTED
                    || newState == BluetoothHeadset.STATE_DISCONNECTED) {
                headsetCallback.headsetChange(0);
            }
            return;
        } else if (ConnectivityManager.CONNECTIVITY_ACTION == action
                || (action != null && action.equals(ConnectivityManager.CONNECTIVITY_ACTION))) {
            int works = NetUtils.getNetWorkState(context);

            if (LAST_TYPE != works) {//网络状态改变
                LAST_TYPE = works;
                onNetChange(works);
            } else {
                return;
            }
        } else if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
            // Wired plug changes report type 1; Bluetooth changes report 0.
            if (intent.hasExtra("state")) {
                int state = intent.getIntExtra("state", 0);
                if (state == 0 || state == 1) {
                    headsetCallback.headsetChange(1);
                }
            }
        }
	}


    
    public void registerHeadsetChange(Activity context,IHeadsetChange callback){
        if(headsetInit){
            return;
        }
        if(appcontext == null){
            appcontext = context.getApplicationContext();
        }
        if(callback !=null){
            headsetCallback = callback;
        }

        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);

        if(netinit){
            appcontext.unregisterReceiver(this);
        }
        appcontext.registerReceiver(this, intentFilter);
        headsetInit = true;
    }

	public void registerNetChange(Activity context,INetChange callback){
        if(netinit){
            return;
        }
        if(appcontext == null){
            appcontext = context.getApplicationContext();
        }
        if(callback !=null){
            netCallback = callback;
        }

        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);


        if(headsetInit){
            appcontext.unregisterReceiver(this);
        }
        appcontext.registerReceiver(this, intentFilter);
        netinit = true;

        netCallback.netChangeNotify(isNetWorkConnected());
	}



	public void unregister(){
        try {

            // Throws if not registered, and the exception is swallowed. A fresh filter keeps later
            // registrations from inheriting old actions.
            appcontext.unregisterReceiver(this);
            netinit = false;
            headsetInit = false;
            intentFilter = new IntentFilter();
        } catch (Exception e) {

        }

	}



	/**
	 * This removes the whole shared receiver, clears netinit and resets the filter, then registers
	 * again for headset actions if headset listening is still on.
	 */
	public void unregisterNetchange(){
		try {
			if (appcontext != null) {
				appcontext.unregisterReceiver(this);
			}
			netinit = false;
			intentFilter = new IntentFilter();
			if (headsetInit) {
				intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
				intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
				appcontext.registerReceiver(this, intentFilter);
			}
		} catch (IllegalArgumentException e) {
		}

	}

}
