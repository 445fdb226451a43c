/*
 * Opens MainActivity only once MyApplication.serviceBound is true. Until then, onCreate and the
 * runnable re-run checkServiceBound on the main-thread Handler every 50 ms, and this activity
 * stays open with no layout of its own.
 */
package com.priratia.sdl.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.priratia.sdl.music.MyApplication;
import com.priratia.sdl.music.utils.Utils;

public class BootActivity extends Activity {
	private Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (null != savedInstanceState) {
			Utils.logi("mxmusic", "BootActivity.onCreate(), savedInstanceState = " + savedInstanceState);
		}
		this.checkServiceBound();
	}
	
	private void checkServiceBound() {
		if (MyApplication.serviceBound) {
			startPlayListActivity();
		} else {
			mHandler.postDelayed(mRunnable, 50);
		}
	}
	
	private Runnable mRunnable = new Runnable() {
		public void run() {
			checkServiceBound();
		};
	};
	
	private void startPlayListActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		// Finishing removes this screen from the back stack, so back from MainActivity does not
		// return here.
		finish();
	}
}
