/*
 * Stand-in for the QQDownloader pay API, a licence check that no registry serves (the first commit's
 * code switches it off). Its auth always refuses.
 */
package com.tencent.qqdownloader.pay.api;

import android.content.Context;

public class QQDownloaderApiFactory {
    public static IQQDownloaderApi createApi(Context context) {
        return new IQQDownloaderApi() {
            @Override
            public void auth(AuthListener listener) {
                listener.onAuthFailed(-1);
            }
        };
    }
}
