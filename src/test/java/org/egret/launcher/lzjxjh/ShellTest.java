/*
 * Checks the shell's own work, outside any channel: device info for the page, role data checks,
 * the permission request at start-up, the load-error page and its reload, re-login on touch, and
 * query parsing in URLRequest. Most tests launch the app and then read the page's answer from the
 * last loaded URL, in the form callback id, status, message.
 */
package org.egret.launcher.lzjxjh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.MotionEvent;

import java.util.Map;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** By name: the start-up permissions need the login flags fresh, before the touch test sets them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class ShellTest extends Host {
    /**
     * A complete role query. The tests break it by dropping the query or by making dataType
     * non-numeric.
     */
    private static final String ROLE = "role?dataType=1&serverID=9&serverName=S9&roleID=r1&roleName=n&roleCTime=0&roleLevel=3&moneyNum=5";

    @Test
    public void phoneParamGivesTheDeviceInfo() {
        launch();
        bridge.getPhoneParam("p");
        assertTrue(url().contains("\"p\",'success', "));
        for (String key : new String[] {"imei", "uuid", "macAdress", "deviceModel", "OSVersion"}) {
            // The device info reaches the page as a quoted string inside the JavaScript call, so
            // each key appears with escaped quotes. The key macAdress is spelled as the app sends
            // it.
            assertTrue(key, url().contains("\\\"" + key + "\\\":"));
        }
    }

    @Test
    public void roleDataNeedsAQueryAndNumbers() {
        launch();
        bridge.submitExtraData("r1", ROLE);
        assertTrue(url().contains("\"r1\",'success', ''"));
        bridge.submitExtraData("r2", "role");
        assertTrue(url().contains("\"r2\",'fail', '参数不正确'"));
        bridge.submitExtraData("r3", ROLE.replace("dataType=1", "dataType=x"));
        assertTrue(url().contains("\"r3\",'fail', '参数不正确'"));
    }

    @Test
    public void startupPermissionsLogInOnce() {
        launch();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        // This drains chooser starts made during launch, so the next checks see only starts caused
        // by the permission result.
        chooserOpened();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // Phone granted and storage denied: no login within 1400 ms, then the chooser by 1500 ms.
        // The login is therefore delayed by a time between those two.
        idleFor(1400);
        assertFalse(chooserOpened());
        idleFor(100);
        assertTrue(chooserOpened());
        // A second result, with both permissions granted, must not start another login.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idleFor(1500);
        assertFalse(chooserOpened());
    }

    @Test
    public void loadErrorShowsAPageThatReloads() {
        launch();
        String failing = GAME + "?retry=1";
        // A load error with code -2 swaps in a local error page whose script calls
        // android.reload().
        web.getWebViewClient().onReceivedError(null, -2, "net error", failing);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("android.reload();"));
        // reload loads the URL that failed, not the game URL.
        bridge.reload();
        assertEquals(failing, url());

        web.getWebViewClient().onReceivedError(null, -2, "net error", GAME + "?retry=2");
        // After a second error, the failing URL is loaded again within one second without any call
        // from the page.
        idleFor(1000);
        assertEquals(GAME + "?retry=2", url());
        web.getWebViewClient().onReceivedError(null, -2, "net error", GAME + "?retry=3");
        // Destroying the activity before that second reload falls due keeps the page on the
        // earlier URL.
        controller.pause().stop().destroy();
        idleFor(1000);
        assertEquals(GAME + "?retry=2", url());
    }

    @Test
    public void touchWhileLoginPendingLogsInAgainOnceIn2s() {
        launch();
        bridge.openLogin("l");
        idleFor(500);
        assertTrue(chooserOpened());
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
        // A touch while login is pending starts the login again.
        activity.dispatchTouchEvent(down);
        assertTrue(chooserOpened());
        // A second touch right away is ignored, so no chooser opens.
        activity.dispatchTouchEvent(down);
        assertFalse(chooserOpened());
    }

    @Test
    public void urlRequestReadsTheQuery() {
        // Values are percent-decoded. A key with no "=" and a key with an empty value both map to
        // "". No query, or an empty query, gives null.
        Map<String, String> params = MLJsActivity.URLRequest("pay?a=1&b=%E4%B8%AD&c&d=");
        assertEquals("1", params.get("a"));
        assertEquals("中", params.get("b"));
        assertEquals("", params.get("c"));
        assertEquals("", params.get("d"));
        assertEquals(4, params.size());
        assertNull(MLJsActivity.URLRequest("pay"));
        assertNull(MLJsActivity.URLRequest("pay?"));
    }
}
