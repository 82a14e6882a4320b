/*
 * Stand-in for the Umeng social SDK's UMShareAPI (a sign-in service, not available here):
 * sign-in completes at once for a local account whose uid is the device's Android id, and the
 * profile request completes with no fields. No platform screen is ever opened.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final String TAG = "UMShareAPI";
    private static UMShareAPI instance;

    private final Context context;

    private UMShareAPI(Context context) {
        this.context = context;
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Completes with {"uid": Android id}, or fails when the device has no Android id.
     */
    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            listener.onError(platform, UMAuthListener.ACTION_AUTHORIZE, new IllegalStateException("No Android id on this device"));
            return;
        }
        Map<String, String> data = new HashMap<>();
        data.put("uid", androidId);
        listener.onComplete(platform, UMAuthListener.ACTION_AUTHORIZE, data);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onComplete(platform, UMAuthListener.ACTION_GET_PROFILE, Collections.<String, String>emptyMap());
    }

    /**
     * The SDK reads platform screens' results here; the stand-in opens none, so it only logs.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "No platform screen is waiting for request " + requestCode);
    }
}
