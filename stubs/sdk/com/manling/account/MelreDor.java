/*
 * Stand-in for the maker's account SDK (a sign-in service that no registry serves). Login shows no
 * screen: it answers with this device's account, whose uid is kept in the app's preferences, a fresh
 * token, and regFlag 1 the first time, 0 after.
 */
package com.manling.account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MelreDor {
    private static final MelreDor instance = new MelreDor();

    public interface LoginListener {
        void onSuccess(String response);

        void onFailed(String msg);
    }

    public static MelreDor getInstance() {
        return instance;
    }

    public void Login(Activity activity, LoginListener listener) {
        SharedPreferences prefs = activity.getSharedPreferences("melredor_account", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        int regFlag = 0;
        if (uid == null) {
            uid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("uid", uid).apply();
            regFlag = 1;
        }
        try {
            listener.onSuccess(new JSONObject().put("uid", uid).put("token", UUID.randomUUID().toString())
                    .put("regFlag", regFlag).toString());
        } catch (JSONException e) {
            listener.onFailed(e.getMessage());
        }
    }
}
