/*
 * Shows the splash layout, then a main-thread Handler finishes the activity once SPLASH_TIME has
 * passed.
 */
package com.ValdaRex.drbworld;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

/**
 * 스플래시 화면: 잠시 보인 후 스스로 종료
 */
public class SplashActivity extends Activity {

	/**
	 * Delay in milliseconds: 2000 keeps the splash up for two seconds.
	 */
	private static final int SPLASH_TIME = 2000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		new Handler().postDelayed(new Runnable() {
			public void run() {
				finish();
			}
		}, SPLASH_TIME);
	}
}
