/* Stand-in for Tencent X5's resource error (see com.tencent.smtt.sdk.WebView). */
package com.tencent.smtt.export.external.interfaces;

public interface WebResourceError {
}
