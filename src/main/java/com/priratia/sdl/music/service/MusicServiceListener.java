/*
 * Callbacks for a listener to hear playback, current track, loop mode, scan, lyric download and
 * lyric text events, plus a track whose file no longer exists. Where an event concerns one item,
 * that item is passed along.
 */
package com.priratia.sdl.music.service;

import com.priratia.sdl.music.db.MusicItemInfo;

public interface MusicServiceListener
{
	public void onCurMusicPlayingChanged(MusicItemInfo oMusicItemInfo);

	public void onPlayStatusChanged(boolean bIsPlay);

	public void onScanStart();

	public void onScanFinish();

	public void onDownLoadLrcDone(int ResultCode, int musicItemID);

	public void onChangeLrc(String strLrc, MusicItemInfo currentPlayMusicItemInfo);

	public void onLoopModeTypeChanged();

	public void onMusicItemNotExist(MusicItemInfo currentPlayMusicItemInfo);

}
