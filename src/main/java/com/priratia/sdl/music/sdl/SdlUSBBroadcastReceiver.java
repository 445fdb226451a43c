/*
 * Handles audio and USB accessory broadcasts for the music service held in MyApplication. Audio
 * becoming noisy and accessory attach or detach stop playback; the SDL accessory-attached action
 * stops playback and calls connectToSdl once the service is bound and a supported accessory is
 * present, retrying until binding completes.
 */
package com.priratia.sdl.music.sdl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.os.Handler;

import com.havalsdl.transport.USBTransport;
import com.priratia.sdl.music.MyApplication;
import com.priratia.sdl.music.utils.Utils;

public class SdlUSBBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = "mxmusic";
	private Context mContext;
	
	/**
	 * Built with no Looper, so it posts to the thread that created the receiver.
	 */
	private Handler mHandler = new Handler();
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			checkServiceBound();
		}
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		Utils.logi(TAG, "SdlUSBBroadcastReceiver onReceive: " + intent);
		// Kept for the delayed retries, which run after onReceive returns.
		mContext = context;
		if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY) ||
				intent.getAction().equals(UsbManager.ACTION_USB_ACCESSORY_ATTACHED) ||
				intent.getAction().equals(UsbManager.ACTION_USB_ACCESSORY_DETACHED)) {
			if (MyApplication.serviceBound
					&& MyApplication.musicService != null) {
				Utils.logi(TAG, "SdlUSBBroadcastReceiver ACTION_AUDIO_BECOMING_NOISY...");
				MyApplication.musicService.pause();
				MyApplication.musicService.stop();
				MyApplication.musicService.release();
			}
		} else if (intent.getAction().equals("com.smartdevicelink.USB_ACCESSORY_ATTACHED")) {
			checkServiceBound();
		}
	}
	
	/**
	 * While unbound, reposts itself every 50 ms with no limit; once bound it checks for an
	 * accessory only once.
	 */
	private void checkServiceBound(){
		//确保服务已绑定，此时重连SDL服务
		if(MyApplication.serviceBound){
			if(isHaveSupportedAccessory(mContext)){
				//停止媒体播放
				MyApplication.musicService.pause();
				MyApplication.musicService.stop();
				MyApplication.musicService.release();
				//连接SDL
				MyApplication.musicService.connectToSdl(false);
			}else{
				Utils.logi(TAG, "SdlUSBBroadcastReceiver NO Accessory...");
			}
		}else{
			//没有绑定服务，延时50ms
			mHandler.postDelayed(mRunnable, 50);
		}
	}
	
	/**
	 * True at the first accessory USBTransport accepts; a null list or no match gives false.
	 */
	public static boolean isHaveSupportedAccessory(Context mContext){
		UsbManager usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
		UsbAccessory[] accessories = usbManager.getAccessoryList();
		if(accessories != null){
			for(UsbAccessory accessory : accessories){
				if(USBTransport.isAccessorySupported(accessory)){
					return true;
				}
			}
		}
		return false;
	}
	
}
