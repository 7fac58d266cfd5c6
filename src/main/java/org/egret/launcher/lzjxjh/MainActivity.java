package org.egret.launcher.lzjxjh;

import android.os.Bundle;
import android.widget.ImageView;

import com.sl.fxcq.R;

import org.egret.launcher.lzjxjh.utils.X5WebView;

/**
 * 启动界面：加载布局，显示游戏页面
 */
public class MainActivity extends MLJsActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initWebView((X5WebView) findViewById(R.id.webView), (ImageView) findViewById(R.id.imageView));
    }
}
