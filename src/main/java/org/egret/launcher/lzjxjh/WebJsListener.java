/*
 * Declares the calls the game page makes into the app. All but reload and postMessage take a
 * callback id, and openCharge and submitExtraData also take a data string.
 */
package org.egret.launcher.lzjxjh;

/**
 * 游戏页面通过JS接口"android"调用的方法
 */
public interface WebJsListener {

    void reload();

    void switchAccount(String callbackId);

    void openLogin(String callbackId);

    void openCharge(String callbackId, String cdata);

    void getPhoneParam(String callbackId);

    void submitExtraData(String callbackId, String cdata);

    void userCenter(String callbackId);

    void logout(String callbackId);

    void postMessage(String jsonGmMsg);
}
