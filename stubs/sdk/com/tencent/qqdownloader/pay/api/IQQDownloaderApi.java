/* Stand-in for the QQDownloader pay API's licence check (see QQDownloaderApiFactory). */
package com.tencent.qqdownloader.pay.api;

public interface IQQDownloaderApi {
    void auth(AuthListener listener);

    interface AuthListener {
        void onAuthSuceed();

        void onAuthFailed(int errorCode);
    }
}
