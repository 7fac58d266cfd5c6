/* Stand-in for Tencent YSDK's share API (see YSDKApi): it keeps and notes the callback it is handed. */
package com.tencent.ysdk.module.share;

import android.util.Log;

public class ShareApi {
    private static final ShareApi instance = new ShareApi();
    private ShareCallBack callBack;

    public static ShareApi getInstance() {
        return instance;
    }

    public void regShareCallBack(ShareCallBack callBack) {
        this.callBack = callBack;
        Log.d("ShareApi", "regShareCallBack " + callBack);
    }
}
