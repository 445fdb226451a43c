/*
 * Static helpers: thin wrappers over android.util.Log, a check for a connected network, and
 * starting the now-playing icon's animation.
 */
package com.priratia.sdl.music.utils;

import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.ImageView;

import com.priratia.sdl.music.R;

public class Utils
{
	public static void logi(String tag, String msg)
	{
		Log.i(tag, msg);
	}

	public static void logd(String tag, String msg)
	{
		Log.d(tag, msg);
	}

	public static void loge(String tag, String msg)
	{
		Log.e(tag, msg);
	}

	/**
	 * True when there is an active network that is connected.
	 */
	public static boolean getNetState(ConnectivityManager connectivityManager)
	{
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// A null active network counts as offline; LyricsTest's no-network case sets exactly that.
		return info != null && info.isConnected();
	}

	/**
	 * Shows the flickering "now playing" icon; the list adapters stop it when the row is reused.
	 */
	public static void setFlickerAnimation(ImageView imageView)
	{
		// The cast holds only while R.drawable.flicker is an animation list. start() must come
		// after setImageResource, because getDrawable returns the drawable just set.
		imageView.setImageResource(R.drawable.flicker);
		((AnimationDrawable) imageView.getDrawable()).start();
	}
}
