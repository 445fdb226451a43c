/*
 * Binds to MusicService when the application starts, keeps the bound service in static fields for
 * other code, and unbinds in onTerminate. The binding arrives asynchronously through
 * MyServiceConnection. Once connected, it registers a one-shot listener and starts scan(false).
 * When that scan finishes, the listener starts scan(true) and removes itself.
 */
package com.priratia.sdl.music;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.priratia.sdl.music.db.MusicItemInfo;
import com.priratia.sdl.music.service.MusicService;
import com.priratia.sdl.music.service.MusicServiceListener;
import com.priratia.sdl.music.utils.Utils;

public class MyApplication extends Application {
	private static final String TAG = "mxmusic";
	private MyServiceConnection mConn = new MyServiceConnection();
	/**
	 * Null until onServiceConnected runs. onServiceDisconnected only clears serviceBound, so this
	 * field still holds the last service object after a disconnect.
	 */
	public static MusicService musicService = null;
	public static boolean serviceBound = false;
	public static boolean show_sdl_connect_activity = true;
	private static final boolean LOGCAT_TO_FILE_ENABLE = false;
	@Override
	public void onCreate() {
		super.onCreate();
		Utils.logi(TAG, "MyApplication->onCreate()");
		Intent intent = new Intent(this, MusicService.class);
		// BIND_AUTO_CREATE creates the service if it is not running, and the service object is
		// delivered later through mConn.
		bindService(intent, mConn, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		Utils.logd(TAG, "onTerminate()");
		Utils.logd(TAG, "onTerminate()->unbindService()");
		unbindService(mConn);
	}

	private class MyServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The service is bound explicitly, so its IBinder can be cast
			// to the concrete binder to reach the service object.
			Utils.logi(TAG, "MyApplication->MyServiceConnection->onServiceConnected()");
			MusicService.MusicServiceBinder binder = (MusicService.MusicServiceBinder) service;
			musicService = binder.getService();
			// Registered before the first scan starts, so onScanFinish is delivered for that scan.
			musicService.registerListener(mMusicServiceListener);
			serviceBound = true;
			musicService.scan(false);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			Utils.logd(TAG, "MyServiceConnection->onServiceDisconnected()");
			serviceBound = false;
		}
	}

	private final MusicServiceListener mMusicServiceListener = new MusicServiceListener() {

		@Override
		public void onScanStart() {

		}

		@Override
		public void onScanFinish() {
			// Unregistering right after the second scan means its own finish does not start
			// another one, so the sequence is scan(false) followed by scan(true) for each
			// connection.
			musicService.scan(true);
			musicService.unRegisterListener(this);

		}

		@Override
		public void onCurMusicPlayingChanged(MusicItemInfo musicItemInfo) {

		}

		@Override
		public void onPlayStatusChanged(boolean isPlaying) {

		}

		@Override
		public void onDownLoadLrcDone(int dowLoadResult, int mID) {

		}

		@Override
		public void onChangeLrc(String lrc, MusicItemInfo musicItemInfo) {

		}

		@Override
		public void onMusicItemNotExist(MusicItemInfo musicItemInfo) {

		}

		@Override
		public void onLoopModeTypeChanged() {

		}

	};
}
