/*
 * Stand-in for the 360 SDK's screen (sign-in, pay, quit, real-name, feedback): it shows
 * the function_code it was started for; Matrix answers for the user.
 */
package com.qihoopay.insdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ContainerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("360 SDK, function_code " + getIntent().getIntExtra("function_code", 0));
		setContentView(text);
	}
}
