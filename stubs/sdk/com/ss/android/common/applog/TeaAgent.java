/* Stand-in for Toutiao's analytics (TeaAgent, EventUtils), which no registry serves: it logs each event with its values. */
package com.ss.android.common.applog;

import android.content.Context;
import android.util.Log;

public class TeaAgent {
    public static void onResume(Context context) {
        Log.d("TeaAgent", "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d("TeaAgent", "onPause " + context.getClass().getSimpleName());
    }
}
