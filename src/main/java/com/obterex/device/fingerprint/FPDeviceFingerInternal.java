/*
 * Obtains and spreads two device identifiers: a token from SmAntiFraud and a device id that the
 * backend derives from that token. initDeviceFinger registers the caller's callback, starts the
 * OAID lookup if the OAID classes are present, and configures SmAntiFraud from a JSON config. It
 * also replays the token and id cached in FunSPref. When the SDK delivers a new token, it is
 * broadcast, cached and posted to decDeviceToken. That request returns the id, which is cached and
 * broadcast in turn. Both values are also pushed to FunDevice, and registerCallback replays the
 * current values to late subscribers.
 */
package com.obterex.device.fingerprint;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunDevice;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunSPref;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.ishumei.smantifraud.SmAntiFraud;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A single-constant enum, so one shared instance holds the host, app id, callbacks and current
 * values.
 */
enum FPDeviceFingerInternal {
    INSTANCE;

    private String fPHost;
    private String smAppId;
    /**
     * Only grows: callbacks are added by initDeviceFinger and registerCallback and are never
     * removed.
     */
    private final List<DeviceFingerCallback> deviceFingerCallbackList = new ArrayList<>();
    private String mDeviceId;
    private String mDeviceToken;

    /**
     * Stores the id, passes it to every registered callback in registration order and then hands
     * it to FunDevice. It is called with the cached id during init and with a new id after
     * decDeviceToken succeeds.
     */
    private void callbackDeviceId(String mDeviceId) {
        this.mDeviceId = mDeviceId;
        for (DeviceFingerCallback deviceFingerCallback : deviceFingerCallbackList) {
            deviceFingerCallback.onDeviceId(mDeviceId);
        }
        FunDevice.setFpDeviceId(mDeviceId);

    }

    private void callbackDeviceToken(String mDeviceToken) {
        this.mDeviceToken = mDeviceToken;
        for (DeviceFingerCallback deviceFingerCallback : deviceFingerCallbackList) {
            deviceFingerCallback.onDeviceToken(mDeviceToken);
        }
        FunDevice.setFpDeviceToken(mDeviceToken);
    }

    /**
     * Posts the token with smAppId and type "sm" to fPHost + "/decdevicetoken" and receives the
     * reply on the UI thread. Only a reply with code 0 (a missing code counts as -1) and a
     * non-empty data.fp_device_id is saved under "fp_device_id_sp" and broadcast. HTTP failures
     * and other codes are only logged and not retried.
     */
    private void decDeviceToken(String deviceToken) {

        JSONObject dataJson = new JSONObject();
        FunJson.put(dataJson, "app_id", smAppId);
        FunJson.put(dataJson, "device_token_type", "sm");
        FunJson.put(dataJson, "fp_device_token", deviceToken);
        FunRequestBody body = FunRequestBody.createJsonBody(dataJson.toString());
        FunHttpHelper.send(new FunRequest.Builder()
                        .post(body)
                        .url(fPHost + "/decdevicetoken")
                        .toUIThread()
                        .build(),
                new FunCallback() {
                    @Override
                    public void onFailure(FunHttpException e) {
                        FunLog.d("decDeviceToken onFailure :" + e.toString());
                    }

                    @Override
                    public void onResponse(FunResponse response) {
                        JSONObject json = response.bodyJson();
                        FunLog.d("getDeviceId response: " + json);
                        try {
                            int code = json.optInt("code", -1);
                            if (code == 0) {
                                JSONObject data = json.optJSONObject("data");
                                String fpDeviceId = FunJson.optString(data, "fp_device_id", "");
                                if (!TextUtils.isEmpty(fpDeviceId)) {
                                    FunSPref.putStr(FunSdk.getAppContext(), "fp_device_id_sp", fpDeviceId);
                                    callbackDeviceId(fpDeviceId);
                                }
                            } else {
                                FunLog.d("decDeviceToken fail:" + code);
                            }
                        } catch (Exception e) {
                            FunLog.d("decDeviceToken exception:", e);
                        }
                    }
                });
    }

    /**
     * read an asset file as text
     *
     * @param context   context
     * @param assetPath assetPath
     * @return file content, or "" on failure
     */
    public static String loadPemFromAssetFile(Context context, String assetPath) {
        // Read the asset line by line.
        try (InputStream in = context.getAssets().open(assetPath);
             BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in))) {
            String line;
            StringBuilder result = new StringBuilder();
            // readLine strips line endings and a '\n' is added after every line, so a non-empty
            // result always ends with a newline.
            while ((line = bufferedReader.readLine()) != null) {
                result.append(line).append('\n');
            }
            return result.toString();
        } catch (IOException e) {
            FunLog.d("FPDeviceFinger loadPemFromAssetFile failed:", e);
        }
        return "";
    }

    public String getFpDeviceId() {
        return mDeviceId;
    }

    public void initDeviceFinger(String smConfig, DeviceFingerCallback deviceFingerCallback) {
        // Added first so the cached-value replays below also reach this callback. Calling init
        // twice registers the same callback twice.
        deviceFingerCallbackList.add(deviceFingerCallback);

        // If CertChecker is present, the native msaoaidsec library is loaded and the certificate
        // from assets/oaid.cert.pem is installed before the OAID lookup. A missing certificate
        // skips the lookup, and any Throwable, such as a failed native load, is logged.
        if (FPCheckClass.isLaterOaidExist()) {
            try {
                System.loadLibrary("msaoaidsec");
                String investigate = FPDeviceFingerInternal.loadPemFromAssetFile(FunSdk.getAppContext(), "oaid.cert.pem");
                if (!TextUtils.isEmpty(investigate)) {
                    MdidSdkHelper.InitCert(FunSdk.getAppContext(), FPDeviceFingerInternal.loadPemFromAssetFile(FunSdk.getAppContext(), "oaid.cert.pem"));
                    initOaid();
                } else {
                    FunLog.w("oaid miss cert.pem failed");
                }
            } catch (Throwable e) {
                FunLog.w("load oaid msaoaidsec failed");
            }


        } else {
            try {
                // Without CertChecker but with the listener interface, the lookup starts with no
                // certificate. With neither class, OAID is skipped.
                if (FPCheckClass.isSoonerOaidExist()) {
                    initOaid();
                }
            } catch (Exception exception) {
                FunLog.w("load oaid msaoaidsec failed");
            }
        }

        try {
            SmAntiFraud.SmOption option = new SmAntiFraud.SmOption();
            // optString returns "" for a missing key. A missing smPrivateHost therefore keeps the
            // SDK's own endpoints and leaves fPHost empty.
            JSONObject config = FunJson.toJObject(smConfig);
            String smOrganization = config.optString("smOrganization");
            String smAppId = config.optString("smAppId");
            String smPublicKey = config.optString("smPublicKey");
            String smPrivateHost = config.optString("smPrivateHost");
            this.fPHost = smPrivateHost;
            this.smAppId = smAppId;
            option.setOrganization(smOrganization);
            option.setAppId(smAppId);
            option.setPublicKey(smPublicKey);
            if (!TextUtils.isEmpty(smPrivateHost)) {
                option.setUrl(smPrivateHost + "/deviceprofile/v4");
                option.setConfUrl(smPrivateHost + "/v3/cloudconf");
            }
            // Values cached from earlier runs are replayed before the SDK starts, so callbacks get
            // a token and an id at once, possibly followed later by new ones.
            mDeviceToken = FunSPref.getStr(FunSdk.getAppContext(), "fp_device_token_sp");
            mDeviceId = FunSPref.getStr(FunSdk.getAppContext(), "fp_device_id_sp");
            if (!TextUtils.isEmpty(mDeviceToken)) {
                //give callback
                callbackDeviceToken(mDeviceToken);
            }
            if (!TextUtils.isEmpty(mDeviceId)) {
                callbackDeviceId(mDeviceId);
            }
            // Registered before create runs. A new token is broadcast, saved under
            // "fp_device_token_sp" and then exchanged for a device id; errors are only logged.
            SmAntiFraud.registerServerIdCallback(new SmAntiFraud.IServerSmidCallback() {
                @Override
                public void onSuccess(String s) {
                    callbackDeviceToken(s);
                    FunSPref.putStr(FunSdk.getAppContext(), "fp_device_token_sp", s);
                    decDeviceToken(s);
                    FunLog.d("sm deviceToken 获取成功；" + s);
                }

                @Override
                public void onError(int i) {
                    FunLog.d("sm deviceToken 获取失败：" + i);
                }
            });

            try {
                // create(Context, option type) is looked up by reflection and invoked statically
                // with the activity. If any step throws, the direct call below runs instead, and
                // its errors go to the outer catch.
                Class<SmAntiFraud> antiFraudClass = SmAntiFraud.class;
                Class[] classes = new Class[2];
                classes[0] = Context.class;
                classes[1] = option.getClass();
                Method createMethod = antiFraudClass.getMethod("create", classes);
                Object[] arguments = new Object[2];
                arguments[0] = FunSdk.getActivity();
                arguments[1] = option;
                createMethod.invoke(null, arguments);
            }catch (Exception e) {
                SmAntiFraud.create(FunSdk.getActivity(), option);
            }
        } catch (Exception e) {
            FunLog.e("initDeviceFingerConf error:", e);
        }

    }

    public void initOaid() {
        // The OAID query runs on a background thread. The result only goes to FunDevice.setOaid
        // and is not sent to the callbacks.
        ThreadUtil.exec(() -> {
            try {
                MdidSdkHelper.InitSdk(FunSdk.getAppContext(), true, new IIdentifierListener() {
                    // Both listener signatures are implemented. Only the one declared by the
                    // loaded IIdentifierListener is an override; the other is an ordinary method.
                    public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
                        if (idSupplier != null) {
                            String oaid = idSupplier.getOAID();
                            FunLog.d("1.0.25FPDeviceFinger--> oaid = " + oaid);
                            FunDevice.setOaid(oaid);
                        }

                    }

                    public void onSupport(IdSupplier supplier) {

                        if (supplier != null) {
                            String oaid = supplier.getOAID();
                            FunLog.d("2.2.0FPDeviceFinger--> oaid = " + oaid);
                            FunDevice.setOaid(oaid);
                        }

                    }
                });
            } catch (Throwable e) {
                FunLog.e("Get OAID fail!", e);
            }

        });
    }

    /**
     * Replays the current values: the id first, then the token, each only if non-empty. Later
     * changes arrive through callbackDeviceId and callbackDeviceToken.
     */
    public void registerCallback(DeviceFingerCallback deviceFingerCallback) {
        deviceFingerCallbackList.add(deviceFingerCallback);
        if (!TextUtils.isEmpty(mDeviceId)) {
            deviceFingerCallback.onDeviceId(mDeviceId);
        }
        if (!TextUtils.isEmpty(mDeviceToken)) {
            deviceFingerCallback.onDeviceToken(mDeviceToken);
        }
    }
}
