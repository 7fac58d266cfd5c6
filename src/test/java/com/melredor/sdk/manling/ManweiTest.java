/*
 * Runs the app with the Manwei channel SDK and checks its login, payment, order polling, role
 * data, back key, user centre and logout. The @Before method picks the channel through manifest
 * metadata before the launcher starts, so every test runs against that SDK. Results are read from
 * log lines, toasts, dialogs and the URL the page was last told to load. The purchase and polling
 * tests also depend on the SDK server's paying switch.
 */
package com.melredor.sdk.manling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.egret.launcher.lzjxjh.Host;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class ManweiTest extends Host {
    /**
     * A mlh5.pay message with amount "650". The purchase test expects the logged purchase amount 6
     * for this order, and also for the same order sent with "650.0" and no roleLevel.
     */
    private static final String PAY = "{\"cmd\":\"mlh5.pay\",\"data\":{\"productId\":\"p9\",\"productName\":\"gem\",\"amount\":\"650\",\"roleLevel\":\"3\",\"currency\":\"CNY\"}}";

    @Before
    public void manwei() {
        // This must come before launch(), because Host's @Before has already run and the channel
        // is read from the metadata it writes.
        setting("ML_CHANNEL_SDK", "Manwei");
        launch();
    }

    /**
     * Counts live threads with any stack frame in OrderPoller. It therefore counts only threads
     * running poller code at the moment of the call.
     */
    private static long pollingThreads() {
        return Thread.getAllStackTraces().values().stream()
                .filter(stack -> Arrays.stream(stack).anyMatch(frame -> frame.getClassName().equals(OrderPoller.class.getName()))).count();
    }

    @Test
    public void loginRegistersTheFirstTimeAndReachesTheGame() {
        // Manwei login opens no YSDK chooser, so login() returns false. The first login on a fresh
        // app registers the account.
        assertFalse(login());
        assertTrue(logged("EventUtils", "register method=Manwei success=true"));
        // Clearing the log makes the next assertion see only lines written by the second login.
        ShadowLog.clear();
        bridge.postMessage("{\"cmd\":\"mlh5.init\"}");
        login();
        // The account is already known, so logging in again must not register it a second time.
        assertFalse(logged("EventUtils", "register"));
    }

    @Test
    public void loginBeforeInitOnlyInits() throws Exception {
        // Setting the static singleton to null through reflection leaves the SDK uninitialised, so
        // openLogin has to start with init.
        Field instance = ManweiSDK.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ShadowToast.reset();
        bridge.openLogin("l");
        // Half a second on the main looper lets the posted init work and its toast run.
        idleFor(500);
        assertTrue(ShadowToast.showedToast("初始化成功"));
        // The login request only brought the SDK to the inited state. A second login() is needed
        // to log in.
        assertEquals(SDKState.StateInited, ManweiSDK.getInstance().state);
        login();
    }

    @Test
    public void paidOrderIsLoggedAsPurchase() {
        login();
        // With paying on, the SDK server reports the order as paid, so a purchase is logged.
        SdkServer.setPaying(true);
        bridge.postMessage(PAY);
        // The purchase is logged from background work, so waitFor keeps the main looper running
        // until the line appears.
        waitFor(() -> logged("EventUtils", "purchase"));
        assertTrue(logged("EventUtils", "purchase type=zhifibao name=gem id=p9 num=1 channel=zhifubao currency=CNY success=true amount=6"));
        ShadowLog.clear();
        bridge.postMessage(PAY.replace("\"650\"", "\"650.0\"").replace(",\"roleLevel\":\"3\"", ""));
        waitFor(() -> logged("EventUtils", "purchase"));
        assertTrue(logged("EventUtils", "success=true amount=6"));
    }

    @Test
    public void unpaidOrdersArePolledByOneThreadUntilTheirTriesRunOut() {
        login();
        SdkServer.setPaying(false);
        bridge.postMessage(PAY);
        // Two orders are posted back to back, but the count below must stay at one poller thread.
        bridge.postMessage(PAY);
        waitFor(() -> ManweiSDK.getInstance().orderList.size() == 2);
        assertEquals(1, pollingThreads());
        // With paying off, orders leave the list only when their tries run out. This must happen
        // within waitFor's 15 s, and no purchase may be logged.
        waitFor(() -> ManweiSDK.getInstance().orderList.isEmpty());
        assertFalse(logged("EventUtils", "purchase"));
    }

    @Test
    public void roleDataIsLogged() {
        bridge.submitExtraData("r", "role?dataType=1&serverID=9&serverName=S9&roleID=r1&roleName=n&roleCTime=0&roleLevel=3&moneyNum=5");
        assertTrue(logged("MANWESDK", "serverName:S9"));
        // The custom event's serverId shows up in the SDK log as serviceId, and the numeric roleId
        // 7 as 7.
        bridge.postMessage("{\"cmd\":\"mlh5.cusEvent\",\"data\":{\"eventName\":\"levelUp\",\"serverId\":\"9\",\"roleId\":7}}");
        assertTrue(logged("MANWESDK", "eventName:levelUp"));
        assertTrue(logged("MANWESDK", "serviceId:9"));
        assertTrue(logged("MANWESDK", "roleId:7"));
    }

    @Test
    public void backKeyConfirmsExitAndFinishes() {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出游戏", shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idleFor(0) runs the work that the button click posted, which finishes the activity.
        idleFor(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void userCenterIsNotSupported() {
        bridge.userCenter("uc");
        // The answer for callback id "uc" is a failure with this message inside the URL loaded
        // into the page.
        assertTrue(url().contains("\"uc\",'fail', '不支持打开用户中心'"));
    }

    @Test
    public void logoutActsOnlyOnStatusOneWhileLoggedIn() {
        ManweiSDK sdk = ManweiSDK.getInstance();
        // Status 1 before any login must not tell the page to log out.
        sdk.logout(1);
        assertFalse(url().contains("mlh5p.logout"));
        sdk.state = SDKState.StateLogined;
        // A status other than 1 is ignored even while logged in.
        sdk.logout(0);
        assertEquals(SDKState.StateLogined, sdk.state);
        // Status 1 while logged in drops the state back to inited and sends mlh5p.logout to the
        // page.
        sdk.logout(1);
        assertEquals(SDKState.StateInited, sdk.state);
        assertTrue(url().contains("mlh5p.logout"));
    }
}
