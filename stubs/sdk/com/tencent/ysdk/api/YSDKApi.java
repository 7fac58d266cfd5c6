/*
 * Stand-in for Tencent's YSDK (sign-in and billing services), which no registry serves. It keeps one
 * login record per process: login makes it with a fresh open id and tokens, logout clears it, a
 * wakeup intent (extras "platform" and "openId") is told as the same or another account, and
 * recharge answers unpaid unless a test's own call to setPaid(true) says otherwise.
 */
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class YSDKApi {
    private static final String TAG = "YSDKApi";
    private static UserListener userListener;
    private static BuglyListener buglyListener;
    private static IScreenImageCapturer screenCapturer;
    private static UserLoginRet record;
    private static UserLoginRet launched;
    private static boolean paid;

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public static void setBuglyListener(BuglyListener listener) {
        buglyListener = listener;
    }

    public static void setScreenCapturer(IScreenImageCapturer capturer) {
        screenCapturer = capturer;
    }

    /**
     * The listener hears back before this call returns, with a new random open id each time and no
     * QQ or WeChat sign-in, while YSDK reports later, once the platform app answers.
     */
    public static void login(ePlatform platform) {
        UserLoginRet ret = new UserLoginRet();
        if (platform != ePlatform.None) {
            ret = account(platform.val(), fresh());
            record = ret;
        }
        Log.d(TAG, "login " + platform + " ret " + ret.ret);
        userListener.onLoginNotify(copy(ret, new UserLoginRet()));
    }

    public static int getLoginRecord(UserLoginRet ret) {
        copy(record == null ? new UserLoginRet() : record, ret);
        return ret.flag;
    }

    public static void logout() {
        Log.d(TAG, "logout");
        record = null;
    }

    public static void handleIntent(Intent intent) {
        String openId = intent.getStringExtra("openId");
        int platform = intent.getIntExtra("platform", 0);
        if (openId == null || platform == 0) {
            return;
        }
        boolean other = record == null || !openId.equals(record.open_id) || platform != record.platform;
        launched = other ? account(platform, openId) : null;
        userListener.onWakeupNotify(copy(other ? launched : record, new UserLoginRet()), other);
    }

    // true: the launched account logs in; false: the local one stays
    public static boolean switchUser(boolean useLaunched) {
        UserLoginRet ret = launched;
        launched = null;
        if (!useLaunched || ret == null) {
            return !useLaunched && record != null;
        }
        record = ret;
        userListener.onLoginNotify(copy(ret, new UserLoginRet()));
        return true;
    }

    public static void queryUserInfo(ePlatform platform) {
        UserLoginRet ret = record == null ? new UserLoginRet() : record;
        try {
            userListener.onUserInfoNotify(new JSONObject().put("platform", ret.platform).put("openId", ret.open_id).toString());
        } catch (JSONException e) {
            Log.e(TAG, "queryUserInfo: " + e);
        }
    }

    /**
     * No payment screen is shown and the listener gets only the setPaid flag before this returns,
     * while YSDK opens its payment UI and reports afterwards.
     */
    public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] resData, String ysdkExtInfo, PayListener listener) {
        Log.d(TAG, "recharge zoneId=" + zoneId + " saveValue=" + saveValue + " isCanChange=" + isCanChange
                + " icon=" + resData.length + " bytes ysdkExtInfo=" + ysdkExtInfo + " paid=" + paid);
        listener.onPayNotify(paid);
    }

    /** Only a test's own call turns paying on. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static void onCreate(Activity activity) {
        Log.d(TAG, "onCreate");
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause");
    }

    public static void onStop(Activity activity) {
        Log.d(TAG, "onStop");
    }

    public static void onRestart(Activity activity) {
        Log.d(TAG, "onRestart");
    }

    public static void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy");
    }

    /**
     * Only the request code is logged, while in YSDK this carries a QQ sign-in result back.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode);
    }

    private static String fresh() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static UserLoginRet account(int platform, String openId) {
        UserLoginRet ret = new UserLoginRet();
        ret.ret = 0;
        ret.flag = 0;
        ret.platform = platform;
        ret.open_id = openId;
        ret.pf = ePlatform.getEnum(platform).name().toLowerCase();
        ret.pf_key = fresh();
        ret.accessToken = fresh();
        ret.payToken = fresh();
        return ret;
    }

    private static UserLoginRet copy(UserLoginRet from, UserLoginRet to) {
        to.ret = from.ret;
        to.flag = from.flag;
        to.platform = from.platform;
        to.open_id = from.open_id;
        to.pf = from.pf;
        to.pf_key = from.pf_key;
        to.accessToken = from.accessToken;
        to.payToken = from.payToken;
        return to;
    }
}
