/*
 * Signs the user in with Google through a GoogleApiClient and reports the account as JSON to a
 * SocialAuthHandler. googlePlusHelperInit must run first: it registers this object for activity
 * callbacks, then builds and connects a client that asks for an ID token for the configured client
 * id, plus the email. googleLogin clears the default account and launches the sign-in intent with
 * request code 9001. onActivityResult then turns the returned intent into the account's name,
 * email, id and ID token, or into error 42002. If the launch throws, for example because init
 * never built the client and it is still null, the handler gets 42001 at once. The handler is kept
 * in a field, so the latest googleLogin call decides who receives the result.
 */
package com.lorlabex.sdk.Social;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.lorlabex.sdk.IActivityCallback;
import com.lorlabex.sdk.KGSDK;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.StrUtil;

import org.json.JSONObject;

public class KGGooglePlusHelper implements GoogleApiClient.OnConnectionFailedListener, IActivityCallback {

    /**
     * Created on the first getInstance call.
     */
    private static KGGooglePlusHelper instance = null;
    private GoogleApiClient googleApiClient;
    /**
     * Marks the sign-in result in onActivityResult; results with any other request code produce no
     * callback.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Set only after the client is built and connect has been called. A failed init leaves it
     * false, so a later call tries again and registers the activity callback again.
     */
    private boolean isGooglePlusHelperInit = false;
    private KGSDK.SocialAuthHandler socialAuthHandler = null;
    private final static String LOG_TAG = "KGGooglePlusHelper";

    public static KGGooglePlusHelper getInstance() {
        if (instance == null) {
            instance = new KGGooglePlusHelper();
        }
        return instance;
    }

    /**
     * Clearing the default account makes the account choice come up again instead of reusing the
     * last account.
     */
    public void googleLogin(final KGSDK.SocialAuthHandler handler) {
        KGLog.i(LOG_TAG, "[KGGooglePlusHelper|googleLogin]");
        socialAuthHandler = handler;
        try {
            googleApiClient.clearDefaultAccountAndReconnect();
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
            // The outcome comes back through onActivityResult with code 9001, which is why init
            // registers this object as the activity callback.
            KGSDK.getInstance().getContext().startActivityForResult(signInIntent, RC_SIGN_IN);
        } catch (Exception ex) {
            KGLog.w(LOG_TAG, "[KGGooglePlusHelper|googleLogin]==> startActivityForResult failed", ex);
            // If building or delivering this error throws, for example because the handler is
            // null, the failure is only logged and the caller hears nothing.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("errorCode", 42001);
                jsonObject.put("errorMessage", "GooglePlus: connection error.");
                socialAuthHandler.socialAuthFinish(jsonObject.toString());
            } catch (Exception ex1) {
                KGLog.e(LOG_TAG, "[KGGooglePlusHelper|googleLogin]==> callback auth failed", ex1);
            }
        }
    }

    /**
     * The sign-out result is ignored and no handler is told. This needs the client that init
     * builds.
     */
    public void googleLogout() {
        Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
            }
        });
    }

    /**
     * The client is tied to the activity given here. requestIdToken is what makes getIdToken
     * available for socialToken, and requestEmail does the same for socialEmail.
     */
    public void googlePlusHelperInit(Activity activity) {
        if (isGooglePlusHelperInit) {
            return;
        } else {
            KGSDK.getInstance().setActivityCallback(this);
        }
        try {
            KGLog.i(LOG_TAG, "[KGGooglePlusHelper|googlePlusHelperInit]==> clientId= ", KGSDK.getInstance().getConfig().getGoogleClientId());
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(KGSDK.getInstance().getConfig().getGoogleClientId())
                    .requestEmail()
                    .build();
            googleApiClient = new GoogleApiClient.Builder(activity).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
            googleApiClient.connect();
            isGooglePlusHelperInit = true;
        } catch (Throwable e) {
            KGLog.e(LOG_TAG, "[KGGooglePlusHelper] googlePlusHelperInit error !!!", e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result is sent for every 9001 result, success or failure.
        try {
            JSONObject jsonObject = new JSONObject();
            if (requestCode == RC_SIGN_IN) {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                if(result == null){
                    KGLog.w(LOG_TAG, "[KGGooglePlusHelper|onActivityResult]==> result is null");
                }else {
                    KGLog.i(LOG_TAG, "[KGGooglePlusHelper|onActivityResult]==> status: ", result.getStatus());
                }

                // Success needs both a successful status and an account. A cancelled choice or a
                // failed status becomes 42002, and the status detail is only logged.
                if (result != null && result.isSuccess() && result.getSignInAccount() != null) {
                    GoogleSignInAccount account = result.getSignInAccount();
                    // On success errorMessage is left unset, and errorCode 0 alone marks the
                    // result.
                    jsonObject.put("errorCode", 0);
                    jsonObject.put("socialName", account.getDisplayName());
                    jsonObject.put("socialEmail", account.getEmail());
                    jsonObject.put("socialId", account.getId());
                    jsonObject.put("socialToken", account.getIdToken());
                } else {
                    jsonObject.put("errorCode", 42002);
                    jsonObject.put("errorMessage", "GooglePlus: authorization error.");
                }
                socialAuthHandler.socialAuthFinish(jsonObject.toString());
            }
        } catch (Exception e) {
            // Only logged: if building or sending the result throws, the handler receives no
            // callback.
            KGLog.e(LOG_TAG, "[KGGooglePlusHelper|onActivityResult]==> " + StrUtil.toString(data.getExtras()), e);
        }
    }

    /**
     * This and the other empty lifecycle callbacks are required by IActivityCallback and do
     * nothing here.
     */
    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // The client is built without this listener, so this is not called: a login without a
        // connection is answered 42001 by googleLogin itself.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("errorCode", 42001);
            jsonObject.put("errorMessage", "GooglePlus: connection error.");
            socialAuthHandler.socialAuthFinish(jsonObject.toString());
        } catch (Exception ex1) {
            KGLog.e(LOG_TAG, "[KGGooglePlusHelper|onConnectionFailed]", ex1);
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }
}
