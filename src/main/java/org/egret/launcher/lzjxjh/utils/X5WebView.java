/*
 * An X5 WebView that adds only the two-argument constructor that layout inflation calls, passing
 * both arguments to WebView.
 */
package org.egret.launcher.lzjxjh.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 * 布局中显示游戏页面的X5 WebView
 */
public class X5WebView extends WebView {

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
