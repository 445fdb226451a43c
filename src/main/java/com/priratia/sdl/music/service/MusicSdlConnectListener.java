/*
 * Callbacks for when an SDL connection is made and when it is lost.
 */
package com.priratia.sdl.music.service;

public interface MusicSdlConnectListener {
	public void  onSdlConnected();
	public void onSdlDisConnected();
}
