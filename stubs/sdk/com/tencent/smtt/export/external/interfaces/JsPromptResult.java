/* Stand-in for Tencent X5's JS prompt result (see com.tencent.smtt.sdk.WebView). */
package com.tencent.smtt.export.external.interfaces;

public interface JsPromptResult extends JsResult {
}
