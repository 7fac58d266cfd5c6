/* Stand-in for Tencent X5's JS dialog result (see com.tencent.smtt.sdk.WebView). */
package com.tencent.smtt.export.external.interfaces;

public interface JsResult {
    void cancel();
}
