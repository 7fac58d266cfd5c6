/*
 * After the base onCreate, sets the activity_main layout and passes its webView and imageView to
 * initWebView.
 */
package org.egret.launcher.lzjxjh;

import android.os.Bundle;

import com.sl.fxcq.R;

/**
 * 启动界面：加载布局，显示游戏页面
 */
public class MainActivity extends MLJsActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set first, or the findViewById calls below return null.
        setContentView(R.layout.activity_main);
        initWebView(findViewById(R.id.webView), findViewById(R.id.imageView));
    }
}
