/*
 * Runs the default YSDK channel through the cases specific to it: login preconditions, the
 * platform, recharge and charge against the SDK server, paying from a balance, the user centre
 * broadcast, the back key, wake-up with another account, and custom extra data. The helpers clear
 * the log and send a charge, wait for an alert with a given message, and read the open id from
 * YSDK's login record. The test SDK's paid switch and the server's paying switch choose which
 * payment path each step takes.
 */
package org.egret.launcher.lzjxjh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import com.melredor.sdk.YSDK;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class YsdkTest extends Host {

    private void charge(String extension) {
        // The log is cleared first, so waits and checks after a charge see only lines from that
        // charge.
        ShadowLog.clear();
        // The extension carries the JSON that tests use to offer a balance, for example
        // {"balance":700}.
        bridge.openCharge("c", "pay?productId=p1&buyNum=1&coinNum=65&price=650&roleLevel=3&extension=" + extension);
    }

    private AlertDialog dialog(String message) {
        // String.valueOf turns a missing message into "null", so the wait keeps polling instead of
        // failing.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains(message));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String openId() {
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        return ret.open_id;
    }

    @Test
    public void loginNeedsNetworkAndPhonePermissionThenChooses() {
        launch();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, login stops at the network check, and MLSDK logs that.
        shadowOf(cm).setActiveNetworkInfo(null);
        bridge.openLogin("l");
        idleFor(500);
        assertTrue(logged("MLSDK", "message:The network now is unavailable"));

        shadowOf(cm).setActiveNetworkInfo(network);
        // With the phone permission denied, login shows a toast and asks again with request code
        // 1000.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        bridge.openLogin("l");
        idleFor(500);
        assertTrue(ShadowToast.showedToast("请打开电话权限后重试"));
        assertEquals(1000, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertTrue(login());
        // Once logged in, init and then a login message from the page open no chooser and answer
        // the page with mlh5p.login.
        bridge.postMessage("{\"cmd\":\"mlh5.init\"}");
        bridge.postMessage("{\"cmd\":\"mlh5.login\"}");
        assertFalse(chooserOpened());
        waitFor(() -> url().contains("mlh5p.login"));
    }

    @Test
    public void platformFollowsTheLoginRecord() {
        launch();
        // The platform is derived from the login record: logging out gives None, and a WX login
        // gives WX.
        YSDKApi.logout();
        assertEquals(ePlatform.None, YSDK.getInstance().getPlatform());
        YSDK.getInstance().login(YSDK.LOGIN_TYPE_WX);
        assertEquals(ePlatform.WX, YSDK.getInstance().getPlatform());
    }

    @Test
    public void rechargeThenChargeOnTheServer() {
        launch();
        login();
        // A recharge that is not paid logs paid=false and ends in pay fail.
        YSDKApi.setPaid(false);
        charge("{}");
        waitFor(() -> logged("MLSDK", "message:pay fail"));
        assertTrue(logged("YSDKApi", "paid=false"));

        YSDKApi.setPaid(true);
        // The recharge is paid but the server does not confirm the charge, so the trade-failed
        // dialog appears.
        SdkServer.setPaying(false);
        charge("{}");
        dialog("交易失败");
        assertTrue(logged("MLSDK", "message:pay fail"));
        ShadowLog.clear();
        // After 20 s, further "result = " lines appear with no new pay-fail line since the log was
        // cleared.
        sleep(20000);
        waitFor(() -> logged("MLSDK", "result = "));
        assertFalse(logged("MLSDK", "message:pay fail"));

        SdkServer.setPaying(true);
        charge("{}");
        waitFor(() -> logged("MLSDK", "message:pay success"));
    }

    @Test
    public void chargeWithNoPayUrlFailsAndClosesTheProgress() {
        // An empty pay URL in the metadata makes the balance charge fail. The progress dialog must
        // be closed afterwards.
        setting("WG_PAY_URL", "");
        launch();
        login();
        charge("{\"balance\":700}");
        dialog("是否使用该余额支付").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        dialog("交易失败");
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(shown -> shown instanceof ProgressDialog && shown.isShowing()));
    }

    @Test
    public void balanceIsOfferedBeforeTheRecharge() {
        launch();
        login();
        YSDKApi.setPaid(true);
        SdkServer.setPaying(true);
        // The balance of 700 covers the price of 650, so the full-balance prompt appears and the
        // payment succeeds with no recharge.
        charge("{\"balance\":700}");
        dialog("是否使用该余额支付").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> logged("MLSDK", "message:pay success"));
        assertFalse(logged("YSDKApi", "recharge"));

        // The balance of 200 does not cover the price, so a partial-balance prompt appears. The
        // test expects a recharge with zoneId=1 and saveValue=40.
        charge("{\"balance\":200}");
        dialog("是否使用这部分余额").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> logged("MLSDK", "message:pay success"));
        assertTrue(logged("YSDKApi", "recharge zoneId=1 saveValue=40 "));
    }

    @Test
    public void userCenterBroadcastsTheUserInfo() {
        launch();
        login();
        List<String> results = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getStringExtra("Result"));
            }
        }, new IntentFilter(app.getPackageName()));
        bridge.userCenter("uc");
        assertTrue(url().contains("\"uc\",'success'"));
        waitFor(() -> !results.isEmpty());
        // The broadcast result must carry the open id of the current login record.
        assertTrue(results.get(0).contains(openId()));
    }

    @Test
    public void backKeyAsksToQuit() {
        launch();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("退出确认", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void wakeupWithAnotherAccountLetsTheUserChoose() {
        launch();
        login();
        String local = openId();
        // Wake-up with platform 1 and an open id that differs from the local account raises the
        // other-account dialog.
        controller.newIntent(new Intent().putExtra("platform", 1).putExtra("openId", "launched-1"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("异账号提示", shadowOf(dialog).getTitle());
        // The positive button keeps the local account, so the open id does not change.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertTrue(ShadowToast.showedToast("选择使用本地账号"));
        assertEquals(local, openId());

        controller.newIntent(new Intent().putExtra("platform", 1).putExtra("openId", "launched-2"));
        // The neutral button switches to the account from the wake-up intent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idleFor(0);
        assertEquals("launched-2", openId());
    }

    @Test
    public void customExtraDataOpensVplayerAndBbs() {
        launch();
        // Only "v+" and "bbs" open a feature. "BBS" and "vip" log nothing, so the match is
        // case-sensitive and exact, and the log holds two lines.
        for (String data : new String[] {"v+", "bbs", "BBS", "vip"}) {
            YSDK.getInstance().customExtraData(data);
        }
        assertEquals(2, ShadowLog.getLogsForTag("ImmersiveIconApi").size());
        assertTrue(logged("ImmersiveIconApi", "performFeature vplayer"));
        assertTrue(logged("ImmersiveIconApi", "performFeature bbs"));
    }
}
