/*
 * Runs the default YSDK channel against the SDK server and checks init, login, logout, account
 * switch, the init message, the lifecycle calls that reach the channel, and payment. Each test
 * calls launch() itself, so startWithTheServerDownSaysInitFailed can stop the server first.
 * Results are read from toasts, log tags and the URL last loaded into the page.
 */
package org.egret.launcher.lzjxjh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.TextUtils;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.YSDK;
import com.tencent.ysdk.framework.common.ePlatform;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest extends Host {
    /**
     * A query-style order that openCharge reads as key=value pairs. Tests make it malformed by
     * changing price or by dropping the query.
     */
    private static final String PAY = "pay?productId=p1&productName=gem&productDesc=d&buyNum=1&coinNum=60&price=600&roleID=r1&roleLevel=3&roleName=n&serverID=1&serverName=s&vip=0";

    @Test
    public void startLoadsTheServersGameUrlAndKey() {
        launch();
        assertTrue(ShadowToast.showedToast("初始化成功"));
        assertEquals(GAME, url());
        // A non-empty public key shows that init fetched the key from the server, not only the
        // game URL.
        assertFalse(TextUtils.isEmpty(MLSDK.getInstance().getPublicKey()));
    }

    @Test
    public void startWithTheServerDownSaysInitFailed() {
        // Host's @Before sees serving cleared and starts the server again for the next test.
        stopServer();
        launch();
        waitFor(() -> ShadowToast.showedToast("初始化失败"));
        // The failed init loads no page at all.
        assertNull(url());
    }

    @Test
    public void loginReachesTheGameWithTheServersUser() {
        launch();
        login();
        assertTrue(url().contains("\"userID\":" + MLSDK.getInstance().getUToken().getUserID()));
        assertTrue(url().contains(MLSDK.getInstance().getAccessToken()));

        // An empty login result has no token, so the app shows the token failure toast.
        MLSDK.getInstance().onLoginResult(new HashMap<String, String>());
        waitFor(() -> ShadowToast.showedToast("获取Token失败"));
    }

    @Test
    public void logoutTellsThePageAndAnalytics() {
        launch();
        login();
        // The page's own logout message tells the page, logs a YSDK logout for analytics and
        // clears the platform.
        bridge.postMessage("{\"cmd\":\"mlh5.logout\"}");
        assertTrue(url().contains("mlh5p.logout"));
        assertTrue(logged("EventUtils", "logout method=YSDK"));
        assertEquals(ePlatform.None, YSDK.getInstance().getPlatform());

        login();
        // The bridge's logout instead reloads the game page, and it also clears the platform.
        bridge.logout("out");
        assertEquals(GAME, url());
        assertEquals(ePlatform.None, YSDK.getInstance().getPlatform());
    }

    @Test
    public void switchAccountLogsOutAndRestartsTheGame() {
        launch();
        login();
        bridge.switchAccount("switch");
        assertTrue(ShadowToast.showedToast("切换成功，重启游戏"));
        assertEquals(GAME, url());
        assertEquals(ePlatform.None, YSDK.getInstance().getPlatform());
    }

    @Test
    public void initMessageGivesTheSdkInfo() {
        launch();
        bridge.postMessage("{\"cmd\":\"mlh5.init\"}");
        // This is a substring check, so the spacing and key order of the initFinish payload must
        // match exactly.
        assertTrue(url().contains("\"cmd\": \"mlh5p.initFinish\", \"data\": {\"result\": 200, \"channelId\": 12, \"appId\": 1001, \"appKey\": \"fxcq-app-key\" }"));
    }

    @Test
    public void lifecycleReachesTheChannel() {
        launch();
        // This drives the activity through each lifecycle step. Every callback, and the result
        // with request code 7, must show up under the YSDK tag.
        controller.pause().stop().restart().resume().newIntent(new Intent());
        activity.onActivityResult(7, 0, null);
        controller.pause().stop().destroy();
        for (String call : new String[] {"OnCreate", "onResume", "onPause", "onStop", "onRestart", "onNewIntent", "requestCode === 7", "onDestroy"}) {
            assertTrue(call, logged("YSDK", call));
        }
    }

    @Test
    public void payGetsAnOrderForTheChannel() {
        launch();
        bridge.openCharge("c", PAY);
        // Before login, the server refuses the order, and the refusal is logged by MLSDK.
        waitFor(() -> logged("MLSDK", "message:order refused"));

        login();
        bridge.openCharge("c", PAY);
        waitFor(() -> logged("YSDKApi", "recharge"));
        // A pay message from the page makes a second recharge. The count below expects one MLSDK
        // pay line with a 32-hex-digit order id for each of the two orders.
        bridge.postMessage("{\"cmd\":\"mlh5.pay\",\"data\":{\"productId\":\"p2\",\"amount\":\"600\",\"roleLevel\":\"3\",\"orderExt\":\"{}\"}}");
        waitFor(() -> ShadowLog.getLogsForTag("YSDKApi").stream().filter(item -> item.msg.contains("recharge")).count() == 2);
        assertEquals(2, ShadowLog.getLogsForTag("MLSDK").stream().filter(item -> item.msg.matches("pay\\(PayParams data\\).*orderId=[0-9a-f]{32}")).count());

        // A non-numeric price loads nothing new, so the page stays on the game URL.
        bridge.openCharge("c", PAY.replace("price=600", "price=six"));
        assertEquals(GAME, url());
        bridge.postMessage("{\"cmd\":\"mlh5.init\"}");
        // Here "pay" has no query at all, so again nothing loads.
        bridge.openCharge("c", "pay");
        assertEquals(GAME, url());
    }
}
