/*
 * Builds a vertical layout in code with a QQ button and a 微信 button. Each button passes its YSDK
 * login type constant to YSDK login and then closes this activity.
 */
package com.melredor.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 选择登录方式：QQ或微信
 */
public class ChooseLoginTypeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(loginButton("QQ", YSDK.LOGIN_TYPE_QQ));
		layout.addView(loginButton("微信", YSDK.LOGIN_TYPE_WX));
		setContentView(layout);
	}

	private Button loginButton(String text, final int loginType) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				YSDK.getInstance().login(loginType);
				// Finishing right after starting the login keeps the chooser from staying on
				// screen behind the channel's login flow.
				finish();
			}
		});
		return button;
	}
}
