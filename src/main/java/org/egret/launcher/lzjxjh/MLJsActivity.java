/*
 * Hosts an H5 game in a WebView and bridges it to the MLSDK login, payment, account and analytics
 * calls. onCreate sets up a retry handler, registers the SDK listener and starts the SDK, then
 * asks for phone-state and storage permissions; the SDK's init result supplies the game URL that
 * loadFirstUrl loads. initWebView must run before any load, since it sets the webView field every
 * load and script injection uses. Page JavaScript calls native code through the object registered
 * as "android", answered either by window.MLSdk.nativeCallback with the stored callback id or, for
 * postMessage commands, by mlh5.replyMessage. Static flags isLogining and isLogined are shared by
 * the permission callbacks, touch handling and the auth result to drive login retries.
 */
package org.egret.launcher.lzjxjh;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.melredor.MelreDorPay;
import com.melredor.MelreDorUser;
import com.melredor.sdk.IScreenCapturerCallBack;
import com.melredor.sdk.MelreDorListener;
import com.melredor.sdk.MLInitResult;
import com.melredor.sdk.MLPayParams;
import com.melredor.sdk.MLPayResult;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MLSDKTools;
import com.melredor.sdk.MLUserExtraData;
import com.melredor.sdk.plugin.MLAnalytics;
import com.melredor.sdk.verify.MelreDorToken;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.egret.launcher.lzjxjh.H5Permission.PermissionCallback;
import org.egret.launcher.lzjxjh.H5Permission.PermissionManager;
import org.egret.launcher.lzjxjh.utils.X5WebView;
import org.json.JSONException;
import org.json.JSONObject;

public class MLJsActivity extends Activity {

    /**
     * Assigned only in initWebView; SDK callbacks and bridge replies dereference it directly, so
     * initWebView has to run before the SDK reports init or any bridge call arrives.
     */
    private X5WebView webView;
    private final String TAG = MLJsActivity.class.getSimpleName();
    /**
     * Id from the latest bridge call; each bridge method overwrites it, and the posted runnables
     * read the field when they run on the main thread rather than a copy taken at call time.
     */
    private String mCallbackId;
    /**
     * Game URL taken from the SDK init result; logout, account switching and a failed charge
     * reload it to restart the game.
     */
    private String firstUrl;
    private Handler mHandler;
    /**
     * URL reported by the legacy onReceivedError overload; both the retry poll and the page's
     * reload call load it again.
     */
    private String failUrl;
    private boolean isCallingWeixinPay = false;

    /**
     * Static, so these flags are shared by every instance and outlive a recreated activity within
     * the same process; isLogined is set on a successful auth and never cleared here.
     */
    private static boolean isLogined = false; //是否已经成功登录
    /**
     * Set before a login is started by openLogin or the permission callbacks and cleared only on a
     * successful auth, so a failed login leaves it true and lets dispatchTouchEvent retry.
     */
    private static boolean isLogining = false; //是否正在登录中

    /**
     * Records the URL as firstUrl before loading it, so later restarts reload the same game page;
     * callers that may be off the UI thread go through loadUrl instead.
     */
    public void loadFirstUrl(String firstUrl) {
        this.firstUrl = firstUrl;
        webView.loadUrl(firstUrl);
    }

    /**
     * Logo overlay; two timers hide it, 4 s after initWebView and 2 s after a successful init
     * result, whichever fires first.
     */
    private View jsImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Message 1 is a poll that waits for the SDK public key: if it is set, the failed URL is
        // reloaded and polling stops, otherwise the message reposts itself one second later.
        // Example: an error at t=0 polls at 1 s; with no key yet it polls again at 2 s, 3 s and so
        // on.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1) {
                    if (!TextUtils.isEmpty(MLSDK.getInstance().getPublicKey())) {
                        Log.e("webView", "reload:" + failUrl);
                        webView.loadUrl(failUrl);
                        return true;
                    }
                    // Reached only while the key is still empty; the poll continues until a key
                    // appears or onDestroy removes the message.
                    mHandler.sendEmptyMessageDelayed(1, 1000);
                }
                return false;
            }
        });
        // The listener is registered and the SDK started before any permission request, so SDK
        // callbacks triggered by the login attempts below find a listener in place.
        initSDK();

        // Android 6.0及以上需动态申请权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both permission outcomes start a login after 1.5 s, so login proceeds whether or not
            // the user grants access; when both permissions are already held, or below Android
            // 6.0, no request is made and no login starts from this path.
            if (!checkBasePermission(this)) {
                requestPermission(this);
            }
        }
    }

    /**
     * Bottom edge of the visible frame at the last handled layout; starting at 0 means the first
     * layout pass always counts as a change.
     */
    private int usableHeightPrevious;

    /**
     * Watches global layouts on the content view's first child and tells the game the soft
     * keyboard height through game.keyboard_show, or 0 when it is hidden.
     */
    private void softInputFix() {
        Log.d("softInputFix", "softInputFix");
        final View childOfContent = ((FrameLayout) findViewById(android.R.id.content)).getChildAt(0);
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Log.d("softInputFix", "onGlobalLayout");
                Rect rect = new Rect();
                childOfContent.getWindowVisibleDisplayFrame(rect);
                // The bottom of the visible display frame serves as the usable height; a keyboard
                // raises it while the root view's height stays the same.
                int usableHeightNow = rect.bottom;
                if (usableHeightNow != usableHeightPrevious) {
                    int rootHeight = childOfContent.getRootView().getHeight();
                    int heightDifference = rootHeight - usableHeightNow;
                    // 可见区域减少超过四分之一时视为软键盘弹出
                    if (heightDifference > rootHeight / 4) {
                        Log.d("softInputFix", "onGlobalLayout显示");
                        // evaluateJavascript arrives with API 19, so older devices run the same
                        // script as a javascript: URL.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            webView.loadUrl("javascript:game.keyboard_show('" + heightDifference + "')");
                        } else {
                            webView.evaluateJavascript("javascript:game.keyboard_show('" + heightDifference + "')", null);
                        }
                    } else {
                        Log.d("softInputFix", "onGlobalLayout隐藏");
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            webView.loadUrl("javascript:game.keyboard_show(0)");
                        } else {
                            webView.evaluateJavascript("javascript:game.keyboard_show(0)", null);
                        }
                    }
                    // Updated only when the height changes, so each distinct height sends one
                    // keyboard_show call and repeated layouts at the same height send none.
                    usableHeightPrevious = usableHeightNow;
                }
            }
        });
    }

    @SuppressLint("JavascriptInterface")
    public void initWebView(final X5WebView webView, ImageView jsImageView) {
        this.webView = webView;
        this.jsImageView = jsImageView;
        WebSettings mWebSettings = this.webView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setSupportZoom(false);//设置是否支持缩放
        mWebSettings.setDisplayZoomControls(false);//隐藏缩放controls
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setDatabaseEnabled(true);
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebSettings.setAppCacheEnabled(true);
        String dir = this.getCacheDir().getAbsolutePath();
        mWebSettings.setAppCachePath(dir);
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setDefaultTextEncodingName("UTF-8");
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setUseWideViewPort(true);

        String agent = mWebSettings.getUserAgentString();
        // Appends a marker to the default user agent so the page can tell from navigator.userAgent
        // that it runs inside this host.
        mWebSettings.setUserAgentString(agent + " SLandroidapp");

        Log.d("MLSDK", "initWebView....");
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        //延时4秒后移除logo
        Handler handler = new Handler();
        // Runs regardless of whether the SDK has initialised, so the logo never stays up longer
        // than 4 s after this call.
        handler.postDelayed(new Runnable() {
            public void run() {
                if (jsImageView != null) {
                    jsImageView.setVisibility(View.INVISIBLE);
                }
            }
        }, 4000);

        // Alerts and prompts are cancelled without showing any UI, so alert() returns at once and
        // prompt() yields null; the prompt text is only logged.
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                Log.i("webview", message);
                result.cancel();
                return true;
            }
        });
        this.webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // Cancels any pending poll before scheduling a new one, so only one retry loop runs at
            // a time, then swaps the page for the inline error page.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e("webView", errorCode + ":" + description + " >> " + failingUrl);
                mHandler.removeMessages(1);
                mHandler.sendEmptyMessageDelayed(1, 1000);
                failUrl = failingUrl;
                loadErrorPage();
            }

            // Only logs; the retry loop and error page are driven by the (int, String, String)
            // overload above.
            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {

                super.onReceivedError(webView, webResourceRequest, webResourceError);
                Log.e("WebViewClient", "onReceivedError" + webResourceError.toString());
            }

            @Override
            public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {

                super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
                Log.e("WebViewClient", "onReceivedHttpError" + webResourceRequest.getUrl());

            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }
        });

        // The listener is wrapped in PhoneManLing and registered under the JavaScript name
        // android, which is also what the error page calls. Bridge calls do not arrive on the UI
        // thread, which is why each WebView load below is posted to the main thread.
        this.webView.addJavascriptInterface(new PhoneManLing(new WebJsListener() {
            @Override
            public void reload() {

                MLSDK.getInstance().runOnMainThread(new Runnable() {
                    public void run() {
                        webView.loadUrl(failUrl);
                    }
                });
            }

            // Sends no nativeCallback reply; the SDK reports the result through onSwitchAccount,
            // which restarts the game at firstUrl.
            @Override
            public void switchAccount(String callbackId) {
                mCallbackId = callbackId;
                Log.d(TAG, "switchAccount");
                MLSDK.getInstance().runOnMainThread(new Runnable() {

                    public void run() {
                        MelreDorUser.getInstance().switchLogin();
                    }
                });
            }


            // Marks a login in progress and calls login 500 ms later on the main thread; the
            // result returns through onAuthResult as an mlh5p.login message, not as a
            // nativeCallback reply.
            @Override
            public void openLogin(String callbackId) {
                mCallbackId = callbackId;
                Log.d(TAG, "openLogin");
                MLSDK.getInstance().runOnMainThread(new Runnable() {
                    public void run() {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                isLogining = true;
                                MelreDorUser.getInstance().login();
                            }
                        }, 500);
                    }
                });
            }

            // cdata is a URL-style query string parsed by paydata; when parsing or the pay call
            // fails, the game is reloaded from firstUrl, and no reply is sent either way.
            @Override
            public void openCharge(String callbackId, String cdata) {
                mCallbackId = callbackId;
                if(!paydata(cdata)) {
                    MLSDK.getInstance().runOnMainThread(new Runnable() {
                        public void run() {
                            loadFirstUrl(firstUrl);
                        }
                    });
                }
            }

            @Override
            public void getPhoneParam(String callbackId) {
                mCallbackId = callbackId;
                MLSDK.getInstance().runOnMainThread(new Runnable() {
                    public void run() {

                        // Collects device identifiers and the OS release; the reply carries them
                        // as one quoted JSON string that the page has to parse.
                        JSONObject josnStart = new JSONObject();
                        String json = "";
                        try {

                            josnStart.put("imei", MLSDK.getInstance().getImei(MLJsActivity.this)); //手机IEMI码 String
                            josnStart.put("uuid", MLSDKTools.getAndroidUUID(MLJsActivity.this)); //手机uuid码 String
                            josnStart.put("macAdress", MLSDKTools.getMacAddress(MLJsActivity.this));//手机MAC码 String
                            josnStart.put("deviceModel", Build.MODEL); //手机型号 String
                            josnStart.put("OSVersion", Build.VERSION.RELEASE); //系统版本 String
                        } catch (JSONException e) {
                            String script = "javascript:(function(){ window.MLSdk.nativeCallback( " + JSONObject.quote(mCallbackId) + ",'fail', 'getPhoneParam is null'); })()";
                            webView.loadUrl(script);
                        }

                        json = josnStart.toString();
                        Log.d("MLJsActivity", json);
                        // JSONObject.quote escapes both the id and the JSON text for the script,
                        // e.g. nativeCallback("7",'success', "{\"deviceModel\":\"X\"}").
                        String script = "javascript:(function(){ window.MLSdk.nativeCallback( " + JSONObject.quote(mCallbackId) + ",'success', " + JSONObject.quote(json) + "); })()";
                        webView.loadUrl(script);

                    }
                });
            }

            // The reply depends only on whether the query string parsed and the data was handed
            // over, not on any later result.
            @Override
            public void submitExtraData(String callbackId, String cdata) {
                mCallbackId = callbackId;
                if(MLJsActivity.this.submitExtraData(cdata)) {
                    MLSDK.getInstance().runOnMainThread(new Runnable() {
                        public void run() {

                            String script = "javascript:(function(){ window.MLSdk.nativeCallback( " + JSONObject.quote(mCallbackId) + ",'success', ''); })()";
                            webView.loadUrl(script);
                        }
                    });
                } else {
                    MLSDK.getInstance().runOnMainThread(new Runnable() {
                        public void run() {

                            String script = "javascript:(function(){ window.MLSdk.nativeCallback( " + JSONObject.quote(mCallbackId) + ",'fail', '参数不正确'); })()";
                            webView.loadUrl(script);
                        }
                    });
                }
            }

            // showAccountCenter is called straight from the bridge thread, and success is reported
            // without waiting for the account center to appear.
            @Override
            public void userCenter(String callbackId) {
                mCallbackId = callbackId;
                if (MelreDorUser.getInstance().isSupport("showAccountCenter")) {
                    MelreDorUser.getInstance().showAccountCenter();
                    MLSDK.getInstance().runOnMainThread(new Runnable() {
                        public void run() {

                            String script = "javascript:(function(){ window.MLSdk.nativeCallback( " + JSONObject.quote(mCallbackId) + ",'success', ''); })()";
                            webView.loadUrl(script);
                        }
                    });
                } else {
                    MLSDK.getInstance().runOnMainThread(new Runnable() {
                        public void run() {

                            String script = "javascript:(function(){ window.MLSdk.nativeCallback( " + JSONObject.quote(mCallbackId) + ",'fail', '不支持打开用户中心'); })()";
                            webView.loadUrl(script);
                        }
                    });
                }
            }

            // Logs out through the SDK and then restarts the game at firstUrl; no reply goes to
            // the callback id, although the SDK's onLogout may also send mlh5p.logout.
            @Override
            public void logout(String callbackId) {
                mCallbackId = callbackId;
                MelreDorUser.getInstance().logout();
                Log.d(TAG, "logout");
                MLSDK.getInstance().runOnMainThread(new Runnable() {
                    public void run() {
                        loadFirstUrl(firstUrl);
                    }
                });
            }

            // Second protocol: a JSON message whose cmd field selects the action; answers go to
            // mlh5.replyMessage instead of nativeCallback, and malformed JSON is only printed.
            @Override
            public void postMessage(String jsonGmMsg) {
                Log.e(TAG, "postMessage >>" + jsonGmMsg);
                if (jsonGmMsg == null) {
                    Log.e(TAG, "postMessage is null");
                }
                try {
                    JSONObject jsonObj = new JSONObject(jsonGmMsg);
                    String cmd = jsonObj.optString("cmd");
                    Log.e(TAG, "postMessage cmd:" + cmd);
                    // Example reply with channel 3 and app id 1001: {"data":{
                    // "cmd":"mlh5p.initFinish","data":{"result":200,"channelId":3,"appId":1001,"appKey":"…"}}}.
                    if(cmd.equals("mlh5.init")) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                int currChannel = MLSDK.getInstance().getCurrChannel();
                                int appID = MLSDK.getInstance().getAppID();
                                String appKey = MLSDK.getInstance().getAppKey();
                                String jsonData = String.format("{\"data\":{ \"cmd\": \"mlh5p.initFinish\", \"data\": {\"result\": 200, \"channelId\": %d, \"appId\": %d, \"appKey\": \"%s\" }}}", currChannel, appID, appKey);
                                Log.e("postMessage1", "initFinish channelId:" + currChannel + ", appId:" + appID);
                                String script = "javascript:(function(){ mlh5.replyMessage( " + jsonData + "); })()";
                                webView.loadUrl(script);
                            }
                        });
                    } else if(cmd.equals("mlh5.login")) {
                        // Unlike openLogin, this path leaves isLogining unchanged; the result
                        // still arrives through onAuthResult.
                        MelreDorUser.getInstance().login();
                    } else if(cmd.equals("mlh5.cusEvent")) {
                        // A message without a data object is dropped; missing numeric fields
                        // become "0" through optInt, and missing strings become "".
                        JSONObject jsonEventData = jsonObj.optJSONObject("data");
                        if(jsonEventData == null){
                            return;
                        }
                        MLUserExtraData userExtraData = new MLUserExtraData();
                        userExtraData.setParam("serverId", jsonEventData.optString("serverId"));
                        userExtraData.setParam("serverName",jsonEventData.optString("serverName"));
                        userExtraData.setParam("roleId",   ""+ jsonEventData.optInt("roleId"));
                        userExtraData.setParam("roleName",jsonEventData.optString("roleName"));
                        userExtraData.setParam("recharge", ""+ jsonEventData.optInt("recharge"));
                        userExtraData.setParam("vipLevel", ""+ jsonEventData.optInt("vipLevel"));
                        userExtraData.setParam("roleLevel", ""+ jsonEventData.optInt("roleLevel"));
                        userExtraData.setParam("eventName", jsonEventData.optString("eventName"));

                        // Sent only when the current channel reports support; otherwise the event
                        // is silently discarded.
                        if (MelreDorUser.getInstance().isSupport("submitExtraData")) {
                            MelreDorUser.getInstance().submitExtraData(userExtraData);
                        }
                    } else if(cmd.equals("mlh5.pay")) {
                        // Passes the whole message; pay reads its payment fields from the nested
                        // data object.
                        pay(jsonGmMsg);
                    } else if(cmd.equals("mlh5.logout")) {
                        // The page is told about the logout through onLogout's mlh5p.logout
                        // message.
                        MelreDorUser.getInstance().logout();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }), "android");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MLSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * True only when both READ_PHONE_STATE and READ_EXTERNAL_STORAGE are granted; a null activity
     * is only logged before the checks run.
     */
    public boolean checkBasePermission(Activity activity) {

        if (activity == null) {
            Log.e(TAG, "activity is null");
        }
        //检查READ_PHONE_STATE和READ_EXTERNAL_STORAGE权限
        return PermissionManager.checkPermission(activity, Manifest.permission.READ_PHONE_STATE) &&
                PermissionManager.checkPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public void requestPermission(Activity activity) {
        // The result comes back through onRequestPermissionsResult, which hands it to
        // PermissionManager together with this callback.
        PermissionManager.askForPermission(activity, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE}, mPermissionCallback);
    }

    /**
     * Both outcomes wait 1.5 s and then log in once, but only if the SDK already has a public key
     * and no login is in progress; with no key yet, nothing here retries later.
     */
    private PermissionCallback mPermissionCallback = new PermissionCallback() {
        @Override
        public void permissionGranted() {
            Log.d(TAG, "权限申请成功");
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (MLSDK.getInstance().getPublicKey() != null && MLSDK.getInstance().getPublicKey().length() > 0) {
                        if(!isLogining) {
                            isLogining = true;
                            MelreDorUser.getInstance().login();
                        }
                    }
                }
            }, 1500);
        }

        @Override
        public void permissionRefused() {
            Log.d(TAG, "权限申请失败");
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (MLSDK.getInstance().getPublicKey() != null && MLSDK.getInstance().getPublicKey().length() > 0) {
                        if(isLogining) {
                            return;
                        }
                        isLogining = true;
                        MelreDorUser.getInstance().login();
                    }
                }
            }, 1500);
        }
    };

    /**
     * Registers the listener before calling init and onCreate, so callbacks raised during init are
     * delivered; any exception is printed and the activity stays up without a game page.
     */
    private  void initSDK() {
        try {

            MLSDK.getInstance().setSDKListener(new MelreDorListener() {
                @Override
                public Bitmap onBitmap() {
                    //截图接口
                    return null;
                }

                @Override
                public void onCustomData(String extension) {
                }

                // Both overloads react the same way: a toast and a reload of firstUrl, which
                // restarts the game for the new account.
                @Override
                public void onSwitchAccount(Map extraData) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(MLJsActivity.this, "切换成功，重启游戏", Toast.LENGTH_SHORT).show();
                            webView.loadUrl(firstUrl);
                        }
                    });
                }


                @Override
                public void onSwitchAccount() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(MLJsActivity.this, "切换成功，重启游戏", Toast.LENGTH_SHORT).show();
                            webView.loadUrl(firstUrl);
                        }
                    });
                }

                @Override
                public void onInitResult(MLInitResult initResult) {
                    Log.d("MLSDK", "onInitResult:" + initResult.getExtension());
                    try {
                        JSONObject jsonObject = new JSONObject(initResult.getExtension());
                        int result = jsonObject.getInt("result");
                        if(result == 200) {
                            jsonObject = jsonObject.getJSONObject("data");
                            firstUrl = jsonObject.getString("gameUrl");
                            String url = MLSDK.getInstance().getMainURL() + "/h5/" + MLSDK.getInstance().getCurrChannel();
                            Log.d("MLSDK", "onInitResult url:" + url);
                            // Goes through loadUrl, so the load is posted to the main thread
                            // whichever thread delivered this callback.
                            loadUrl(firstUrl);
                            //延时2秒后移除logo
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    if (jsImageView != null) {
                                        jsImageView.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }, 2000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onLogout() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            String jsonData = "{\"data\":{ \"cmd\": \"mlh5p.logout\", \"data\": {}}}";
                            String script = "javascript:(function(){ mlh5.replyMessage( " + jsonData + "); })()";
                            webView.loadUrl(script);
                        }
                    });
                }

                @Override
                public void onResult(int code, final String message) {
                    MLSDK.getInstance().runOnMainThread(new Runnable() {
                        public void run() {
                            Log.d("MLSDK", "onResult:" + message);
                            switch (code) {
                                case 1:
                                    Toast.makeText(MLJsActivity.this, "初始化成功", Toast.LENGTH_SHORT).show();
                                    break;

                                case 2:
                                    Toast.makeText(MLJsActivity.this, "初始化失败", Toast.LENGTH_SHORT).show();
                                    break;

                                case 5:
                                    Toast.makeText(MLJsActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                                    break;

                                case 8:
                                    MLAnalytics.getInstance().logout();
                                    break;
                                default:
                                    Log.d("MLSDK", "message:" + message);
                                    break;
                            }
                        }
                    });
                }

                @Override
                public void onPayResult(MLPayResult payResult) {
                }

                @Override
                public void onLoginResult(Map loginResult) {
                }

                @Override
                public void onScreenCapturer(IScreenCapturerCallBack callBack) {

                }

                @Override
                public void onAuthResult(final MelreDorToken gameToken) {
                    runOnUiThread(new Runnable() {
                        public void run() {

                            // On success the login flags are reset and the LoginSuc string is
                            // embedded unquoted as the data value, so it must already be JSON
                            // text; e.g. {"uid":"1"} becomes {"data":{ "cmd": "mlh5p.login",
                            // "data": {"uid":"1"}}}.
                            if (gameToken.isSuc()) {
                                try {
                                    URLEncoder.encode(MLSDK.getInstance().getAccessToken(), "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    Toast.makeText(MLJsActivity.this, "accesstoken 获取失败" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                                isLogining = false;
                                isCallingWeixinPay = false;
                                isLogined = true;

                                String sucData = (String)gameToken.getExtData().get("LoginSuc");
                                Log.e("postMessage1","sucData:" + sucData);
                                String jsonData = "{\"data\":{ \"cmd\": \"mlh5p.login\", \"data\": "+ sucData +"}}";
                                Log.e("postMessage1","jsonData:" + jsonData);
                                String script = "javascript:(function(){ mlh5.replyMessage( " + jsonData + "); })()";
                                webView.loadUrl(script);
                            } else {
                                // isLogining stays true on failure, which keeps the tap-to-retry
                                // in dispatchTouchEvent active.
                                Toast.makeText(MLJsActivity.this, "获取Token失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }

            });
            Log.d("MLSDK", "onInit....");

            // init comes before the SDK's onCreate, matching the lifecycle forwarding in the
            // methods below.
            MLSDK.getInstance().init(this);
            MLSDK.getInstance().onCreate();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to the main thread because SDK callbacks may run off it, and WebView loads must happen
     * on the UI thread.
     */
    private void loadUrl(final String curl) {
        MLSDK.getInstance().runOnMainThread(new Runnable() {
            public void run() {
                loadFirstUrl(curl);
            }
        });

    }

    @Override
    public void onNewIntent(Intent intent) {
        MLSDK.getInstance().onNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        MLSDK.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPause() {
        // Each lifecycle method forwards to the SDK before calling super; the WebView is paused or
        // resumed only once initWebView has set it.
        MLSDK.getInstance().onPause();
        super.onPause();

        if (webView != null) {
            Log.e("webview", "onPause.........");
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        MLSDK.getInstance().onResume();
        super.onResume();

        if (webView != null) {
            Log.e("webview", "onResume.........");
            webView.onResume();
        }
    }

    @Override
    public void onDestroy() {
        // Removes the retry poll first so a pending message cannot load into a destroyed WebView.
        mHandler.removeMessages(1);
        MLSDK.getInstance().onDestroy();
        Log.e("webview", "onDestroy.........");
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();

    }

    @Override
    public void onStart() {
        MLSDK.getInstance().onStart();
        super.onStart();
    }

    @Override
    public void onStop() {
        MLSDK.getInstance().onStop();
        super.onStop();
    }

    @Override
    public void onRestart() {
        MLSDK.getInstance().onRestart();
        super.onRestart();
    }

    /**
     * Taps closer together than this count as fast; lastClickTime is static and shared by all
     * callers.
     */
    private static final int MIN_DELAY_TIME = 2000;  // 两次点击间隔不能少于2000ms
    private static long lastClickTime;

    /**
     * Returns true when called within 2000 ms of the previous call and always records the new
     * time. Example: calls at t, t+1500 and t+3000 return false, true, true, because each gap is
     * measured from the call just before it.
     */
    public static boolean isFastClick() {
        boolean flag = true;
        long currentClickTime = System.currentTimeMillis();
        if ((currentClickTime - lastClickTime) >= MIN_DELAY_TIME) {
            flag = false;
        }
        lastClickTime = currentClickTime;
        return flag;
    }

    /**
     * While a login was started but has not succeeded, a touch retries it, at most once per tap
     * that comes 2 s or more after the previous tap; the event still reaches super, so the page
     * also gets the touch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.d("dispatchTouchEvent", "ACTION_DOWN");
                if (!isLogined && isLogining && !isFastClick()) {
                    Log.e("dispatchTouchEvent", "isLogined:" + isLogined);
                    MelreDorUser.getInstance().login();
                }

            case MotionEvent.ACTION_UP:
                Log.d("dispatchTouchEvent", "ACTION_UP");

                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        // PermissionManager matches the result to the request made in requestPermission and runs
        // the callback given there.
        PermissionManager.onRequestPermissionResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("MLSDK", "OnKeyDown:" + keyCode);
        // 按下键盘上返回按钮
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Uses the channel's own exit when it reports support; otherwise a dialog offers staying,
     * which only closes the dialog, or leaving, which finishes the activity and ends the process
     * with System.exit(0).
     */
    public void exit() {
        if (MelreDorUser.getInstance().isSupport("exit")) {
            MLSDK.getInstance().runOnMainThread(new Runnable() {
                public void run() {
                    MelreDorUser.getInstance().exit();
                }
            });
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("退出确认");
            builder.setMessage("现在还早，要不要再玩一会？");
            builder.setCancelable(true);
            builder.setPositiveButton("好吧", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setNeutralButton("一会再玩", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MLJsActivity.this.finish();
                    System.exit(0);
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Inline page whose body click handler calls android.reload(); the tall padded div stretches
     * the body so a tap almost anywhere on the screen hits it.
     */
    private void loadErrorPage() {
        String textDatas = "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n" +
                "</head>\n" +
                "<body id=\"main\">\n" +
                "        <div id=\"result\" style=\"width:160px;  margin-left: auto; margin-right: auto; padding-top: 200px; padding-bottom: 200px;\">点击屏幕重新加载游戏</div>\n" +
                "        <div style=\"padding-top: 800px; padding-bottom: 800px;\"></div>\n" +
                "        <script>\n" +
                "                var divM = document.getElementById(\"main\");\n" +
                "    \t\t\tdivM.onclick = function () {\n" +
                "           \t\t\tandroid.reload();\n" +
                "       \t\t\t}\n" +
                "        </script>\n" +
                "\n" +
                "</body>\n" +
                "</html>";
        webView.loadDataWithBaseURL("", textDatas, "text/html", "UTF-8", "");
    }


    /**
     * Single-argument form of nativeCallback carrying the quoted JSON text.
     */
    public void replyMessage(String jsonGmMsg) {
        String script = "javascript:(function(){ window.MLSdk.nativeCallback( " + JSONObject.quote(jsonGmMsg) + "); })()";
        webView.loadUrl(script);
    }

    protected void hideInputKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            Log.e(TAG, "hideInputKeyboard........");
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    protected void showInputKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, 0);
    }


    // 截取url中?号之后的参数部分
    private static String TruncateUrlPage(final String strURL) {
        String strAllParam = null;
        final String strUrlTrim = strURL.trim();
        final String[] arrSplit2 = strUrlTrim.split("[?]");
        if (strUrlTrim.length() > 1) {
            if (arrSplit2.length > 1) {
                if (arrSplit2[1] != null) {
                    strAllParam = arrSplit2[1];
                }
            }
        }

        return strAllParam;
    }

    /**
     * Splits the query on '&' and each pair on '='; values are percent-decoded, keys are not, a
     * bare key maps to "", and a repeated key keeps its last value. Example: "x?n=2&s=a%20b&f"
     * gives {n=2, s=a b, f=""}; "k=a=b" keeps only "a".
     */
    public static Map<String, String> URLRequest(final String URL) {
        String[] arrSplit = null;
        final String strUrlParam = TruncateUrlPage(URL);
        if (strUrlParam == null) {
            return null;
        }
        final Map<String, String> mapRequest = new HashMap<String, String>();
        arrSplit = strUrlParam.split("[&]");
        for (final String strSplit : arrSplit) {
            final String[] arrSplitEqual = strSplit.split("[=]");
            if (arrSplitEqual.length > 1) {
                mapRequest.put(arrSplitEqual[0], Uri.decode(arrSplitEqual[1]));
            } else {
                if (!"".equals(arrSplitEqual[0])) {
                    mapRequest.put(arrSplitEqual[0], "");
                }
            }
        }
        return mapRequest;
    }

    /**
     * Reads an asset as UTF-8 and joins its lines without separators; any failure is printed and
     * "" is returned.
     */
    public static String getJson(String fileName, Context context) {
        String jsonStr = "";
        try {
            InputStreamReader isrStream = new InputStreamReader(context.getAssets().open(fileName), "UTF-8");

            BufferedReader bufReader = new BufferedReader(isrStream);

            StringBuilder strBuilder = new StringBuilder();
            String line = "";
            while ((line = bufReader.readLine()) != null)
                strBuilder.append(line);
            bufReader.close();
            isrStream.close();
            jsonStr = strBuilder.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    /**
     * Builds pay parameters from a query string; a missing or non-numeric buyNum, coinNum, price
     * or roleLevel makes Integer.parseInt throw, which returns false so openCharge restarts the
     * game. Returns true once the pay call has been made, not when payment succeeds.
     */
    public boolean paydata(String dataStr) {
        if (!dataStr.contains("?")) {
            return false;
        }
        final Map<String, String> gData = URLRequest(dataStr);
        if (gData == null) {
            return false;
        }

        try {
            MLPayParams mlPayParams = new MLPayParams();
            mlPayParams.setProductId(gData.get("productId"));
            mlPayParams.setProductName(gData.get("productName"));
            mlPayParams.setProductDesc(gData.get("productDesc"));
            mlPayParams.setBuyNum(Integer.parseInt(gData.get("buyNum")));
            mlPayParams.setCoinNum(Integer.parseInt(gData.get("coinNum")));
            mlPayParams.setExtension(gData.get("extension"));
            mlPayParams.setPrice(Integer.parseInt(gData.get("price")));
            mlPayParams.setRoleId(gData.get("roleID"));
            mlPayParams.setRoleLevel(Integer.parseInt(gData.get("roleLevel")));
            mlPayParams.setRoleName(gData.get("roleName"));
            mlPayParams.setServerId(gData.get("serverID"));
            mlPayParams.setServerName(gData.get("serverName"));
            mlPayParams.setVip(gData.get("vip"));
            MelreDorPay.getInstance().pay(this, mlPayParams);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * JSON form used by mlh5.pay; only data.amount is required, other fields default to "" or 0,
     * and a missing amount or data object prints the error and pays nothing, with no signal back
     * to the page.
     */
    public void pay(String jsonData) {
        if(jsonData == null || jsonData.length() == 0){
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            JSONObject jsonPayInfo = jsonObject.getJSONObject("data");

            MLPayParams mlPayParams = new MLPayParams();

            mlPayParams.setProductId(jsonPayInfo.optString("productId"));
            mlPayParams.setProductName(jsonPayInfo.optString("productName"));
            mlPayParams.setProductDesc(jsonPayInfo.optString("productDesc"));
            mlPayParams.setExtension(jsonPayInfo.optString("orderExt"));
            mlPayParams.setPrice(jsonPayInfo.getInt("amount"));
            mlPayParams.setRoleId(jsonPayInfo.optString("roleID"));
            mlPayParams.setRoleLevel(jsonPayInfo.optInt("roleLevel"));
            mlPayParams.setRoleName(jsonPayInfo.optString("roleName"));
            mlPayParams.setServerId(jsonPayInfo.optString("serverID"));
            mlPayParams.setServerName(jsonPayInfo.optString("serverName"));
            mlPayParams.setCurrency(jsonPayInfo.optString("currency"));
            MelreDorPay.getInstance().pay(this ,mlPayParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same query-string parsing as paydata; dataType and moneyNum must be integers or false is
     * returned, which the bridge reports as a fail reply, and the assembled data is handed to
     * GameInvoke.submitExtraData.
     */
    private boolean submitExtraData(String dataStr) {
        if (!dataStr.contains("?")) {
            return false;
        }
        final Map<String, String> gData = URLRequest(dataStr);
        if (gData == null) {
            return false;
        }

        try {
            MLUserExtraData userExtraData = new MLUserExtraData();
            userExtraData.setDataType(Integer.parseInt(gData.get("dataType")));
            userExtraData.setServerID(gData.get("serverID"));
            userExtraData.setServerName(gData.get("serverName"));
            userExtraData.setRoleID(gData.get("roleID"));
            userExtraData.setRoleName(gData.get("roleName"));
            userExtraData.setRoleCTime(gData.get("roleCTime"));
            userExtraData.setRoleLevel(gData.get("roleLevel"));
            userExtraData.setMoneyNum(Integer.parseInt(gData.get("moneyNum")));
            GameInvoke.submitExtraData(userExtraData);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
