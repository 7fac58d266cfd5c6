/* Stand-in for Tencent YSDK's immersive features (see YSDKApi): it keeps and notes the feature it is handed. */
package com.tencent.ysdk.module.immersiveicon;

import android.util.Log;

public class ImmersiveIconApi {
    private static final ImmersiveIconApi instance = new ImmersiveIconApi();
    private String feature;

    public static ImmersiveIconApi getInstance() {
        return instance;
    }

    public void performFeature(String name) {
        feature = name;
        Log.d("ImmersiveIconApi", "performFeature " + name);
    }
}
