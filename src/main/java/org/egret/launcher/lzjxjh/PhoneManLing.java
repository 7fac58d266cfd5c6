/*
 * The WebView exposes this object to page script, and only methods marked @JavascriptInterface are
 * callable from JavaScript. Each method forwards its arguments unchanged to WebJsListener. WebView
 * runs these calls on a background thread rather than the UI thread, so the listener has to move
 * UI work to the main thread itself.
 */
package org.egret.launcher.lzjxjh;

import android.webkit.JavascriptInterface;

/**
 * 加到WebView上的JS接口对象，把页面的调用交给WebJsListener
 */
public class PhoneManLing {

    private final WebJsListener listener;

    public PhoneManLing(WebJsListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void reload() {
        listener.reload();
    }

    @JavascriptInterface
    public void switchAccount(String callbackId) {
        listener.switchAccount(callbackId);
    }

    @JavascriptInterface
    public void openLogin(String callbackId) {
        listener.openLogin(callbackId);
    }

    @JavascriptInterface
    public void openCharge(String callbackId, String cdata) {
        // cdata is passed on as raw page text, with no parsing at this point.
        listener.openCharge(callbackId, cdata);
    }

    @JavascriptInterface
    public void getPhoneParam(String callbackId) {
        listener.getPhoneParam(callbackId);
    }

    @JavascriptInterface
    public void submitExtraData(String callbackId, String cdata) {
        // cdata reaches the listener unparsed, like the charge payload.
        listener.submitExtraData(callbackId, cdata);
    }

    @JavascriptInterface
    public void userCenter(String callbackId) {
        listener.userCenter(callbackId);
    }

    @JavascriptInterface
    public void logout(String callbackId) {
        listener.logout(callbackId);
    }

    @JavascriptInterface
    public void postMessage(String jsonGmMsg) {
        // The message text is forwarded without being read.
        listener.postMessage(jsonGmMsg);
    }
}
