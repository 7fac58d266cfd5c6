/*
 * Gives every test class a running app. The @Before method starts the SDK server once for the
 * whole JVM, and launch() starts MainActivity and picks up the page's JavaScript bridge. Tests
 * then call the bridge as the page would and read results from the last URL loaded into the web
 * view, from toasts and from ShadowLog. The main looper is paused, so work the app posts runs only
 * when idleFor or waitFor drives the looper. waitFor also polls for results that come from
 * background threads.
 */
package org.egret.launcher.lzjxjh;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.melredor.sdk.ChooseLoginTypeActivity;
import com.melredor.sdk.MLSDKParams;
import com.sl.fxcq.R;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import sdkserver.SdkServer;

/** The app as a phone runs it: the SDK server stand-in up, the launcher activity started, the page's bridge. */
public abstract class Host {
    /**
     * The game page URL that the tests expect after a successful init or a restart of the game.
     */
    static final String GAME = "http://127.0.0.1:8650/h5/1001/12";
    static boolean serving;
    protected final Application app = RuntimeEnvironment.getApplication();
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected ShadowWebView web;
    protected PhoneManLing bridge;

    @Before
    public void serve() throws Exception {
        if (!serving) {
            MLSDKParams params = new MLSDKParams(app);
            // The server listens on the port of the app's ML_MAIN_URL metadata, so the app's
            // requests reach it, and it is given the app id from the same metadata.
            SdkServer.start(Uri.parse(params.getString("ML_MAIN_URL")).getPort(), params.getString("ML_APPID"));
            serving = true;
        }
    }

    protected void stopServer() {
        SdkServer.stop();
        serving = false;
    }

    protected void setting(String key, String value) {
        // Writes into the shadow package's application metadata. Tests call it before launch() so
        // that the activity sees the value.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString(key, value);
    }

    /** Starts the launcher with the phone permission granted and waits for the game page (when the server is up). */
    protected void launch() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainActivity.class);
        // ActivityManager is made to report MainActivity as the top activity of the one running
        // task.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The real WebView is the first child of the webView container. Its shadow records loaded
        // URLs and registered JavaScript interfaces.
        web = shadowOf((WebView) ((ViewGroup) activity.findViewById(R.id.webView)).getChildAt(0));
        // The object registered under "android" is what the page calls. Tests call the same
        // object.
        bridge = (PhoneManLing) web.getJavascriptInterface("android");
        if (serving) {
            // With the server down, init fails and no page loads, so waiting here would time out.
            waitFor(() -> url() != null);
        }
    }

    /** Logs in through the bridge as the page does; YSDK's chooser, when it opens, is answered with QQ. */
    protected boolean login() {
        bridge.openLogin("login");
        // 500 ms lets delayed login work run before the chooser is looked for.
        idleFor(500);
        boolean chooser = chooserOpened();
        if (chooser) {
            ChooseLoginTypeActivity choose = Robolectric.buildActivity(ChooseLoginTypeActivity.class).setup().get();
            ((ViewGroup) ((ViewGroup) choose.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        }
        // The login ends when the page is sent mlh5p.login. The return value tells Manwei tests
        // that no YSDK chooser was involved.
        waitFor(() -> url().contains("mlh5p.login"));
        return chooser;
    }

    /** Whether YSDK's login chooser was started since the last look. */
    protected boolean chooserOpened() {
        boolean opened = false;
        // This drains every started activity recorded so far, so a second call sees only starts
        // made after the first.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null;) {
            // Intents without a component are skipped. Any single match in the queue makes the
            // result true.
            opened |= intent.getComponent() != null && intent.getComponent().getClassName().equals(ChooseLoginTypeActivity.class.getName());
        }
        return opened;
    }

    protected String url() {
        return web.getLastLoadedUrl();
    }

    protected void idleFor(long ms) {
        // Moves the looper clock forward by ms and runs every task that falls due in that time.
        // idleFor(0) runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper while background work goes on, until done or 15 s. */
    protected void waitFor(BooleanSupplier done) {
        // 750 rounds of about 20 ms give roughly 15 s before the timeout.
        for (int i = 0; i < 750; i++) {
            // Each round first runs main-thread tasks, so callbacks posted from background threads
            // can land before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            sleep(20);
        }
        throw new AssertionError("timed out");
    }

    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static boolean logged(String tag, String text) {
        // This is a substring match over every line logged under the tag since the last
        // ShadowLog.clear.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }
}
