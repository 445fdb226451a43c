/*
 * An Android bound service that owns one MediaPlayer and plays songs read from the local database.
 * It picks the next or previous song from the artist, favorite or full list, following the play
 * mode and loop mode kept in MusicSharedPreferences. Audio focus, phone state, scanner, playback
 * failure and lyric download callbacks are turned into messages on MyHandler, so their handling
 * runs on the thread that created the service, and results fan out to the registered
 * MusicServiceListener objects. Playback pauses on focus loss, calls or an inaudible SDL stream,
 * and m_bIsNeedResumePlay records whether a later gain may restart it, subject to
 * bIsAllowToResumePlay. Lyrics for the current song are loaded through LyricManager and pushed to
 * listeners by a self-reposting runnable; clients reach the instance through MusicServiceBinder.
 */
package com.priratia.sdl.music.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.havalsdl.proxy.rpc.enums.AudioStreamingState;
import com.priratia.sdl.music.MyApplication;
import com.priratia.sdl.music.R;
import com.priratia.sdl.music.activity.BootActivity;
import com.priratia.sdl.music.db.ArtistItemInfo;
import com.priratia.sdl.music.db.DBSQLiteDatabase;
import com.priratia.sdl.music.db.MusicItemInfo;
import com.priratia.sdl.music.lrc.BaiduLrcDownloader;
import com.priratia.sdl.music.lrc.GecimeLrcDownloader;
import com.priratia.sdl.music.lrc.LyricManager;
import com.priratia.sdl.music.sdl.SdlManager;
import com.priratia.sdl.music.sdl.SdlUSBBroadcastReceiver;
import com.priratia.sdl.music.utils.FileManager;
import com.priratia.sdl.music.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class MusicService extends Service
{
    private static final String TAG = "mxmusic";
    
    /**
     * Lyric download result codes; they arrive as arg1 of the lyric completion message and are
     * passed unchanged to listeners' onDownLoadLrcDone.
     */
    public static final int DOWNLOADLRC_FAIL = 1;
    public static final int DOWNLOADLRC_SUCCESS = 2;
    public static final int DOWNLOADLRC_NOTFOUND = 3;
    /**
     * Downloader ids carried in arg2 of the lyric completion message; BAIDU_DOWNLOADER together
     * with DOWNLOADLRC_NOTFOUND triggers the fallback download in MyHandler.
     */
    public static final int BAIDU_DOWNLOADER = 1;
    public static final int GECIME_DOWNLOADER = 2;
    /**
     * Message codes dispatched by MyHandler.handleMessage; each must stay distinct, because the
     * handler switches on msg.what and removeMessages in onPlayStatusChanged matches by this
     * value.
     */
    private static final int MESSAGE_WHAT_SCAN_FINISH = 1;
    private static final int MESSAGE_WHAT_ON_AUDIO_FOCUS_CHANGE = 2;
    private static final int MESSAGE_WHAT_ON_CALL_STATE_CHANGED = 3;
    private static final int MESSAGE_WHAT_ON_SPECTRUM_DATA_CHANGE = 6;
    private static final int MESSAGE_WHAT_ON_DOWNLOADLRC_COMPLETION = 7;
    private static final int MESSAGE_WHAT_ON_PLAY_MUSIC_EXCEPTION_DO = 8;
    private static final int MESSAGE_WHAT_ON_PLAY_STATUS_CHANGED = 9;
    private static final int MESSAGE_WHAT_ON_PLAY_MUSIC_FILE_NOT_EXIST = 10;

    private final IBinder mBinder = new MusicServiceBinder();
    /**
     * A copy-on-write list lets a listener register or unregister from inside a callback without
     * breaking the for-each loops, which walk a snapshot. The index loops call size() on each
     * pass.
     */
    private CopyOnWriteArrayList<MusicServiceListener> mServiceListenerList = new CopyOnWriteArrayList<MusicServiceListener>();
    
    private AudioManager audioManager = null;
    private MyOnAudioFocusChangeListener audioFocusChangeListener = null;
    /**
     * Holds the last focus change code, or AUDIOFOCUS_GAIN after a granted request, or ERROR after
     * a refused one; bIsNeedKeepVolumnDuch and bIsAllowToResumePlay decide volume and resumption
     * from it.
     */
    private int mAudioFocusStatus = AudioManager.ERROR;  // 当前音频焦点状态
    /**
     * Set only when playback was actually paused by a transient focus loss, a call or an inaudible
     * SDL stream. It is cleared when playback resumes, in release(), and on permanent focus loss
     * without a connected SDL session.
     */
    private boolean m_bIsNeedResumePlay = false;
    
    private TelephonyManager mTelephonyManager = null;
    private MyPhoneStateListener mPhoneStateListener = new MyPhoneStateListener();
    RequestQueue mQueue;
    
    /**
     * Created lazily in playMusic and set back to null whenever it is released, so every use
     * checks for null first; start() falls back to playMusic when it is missing.
     */
    private MediaPlayer mMediaPlayer = null;
    /**
     * The song being played or waiting to be played; setCurrentMusicInfo restores it from the
     * saved path, and next/previous locate their position by its file path.
     */
    private MusicItemInfo mCurrentMusicInfo = null;
    /**
     * The first song that failed to play since the last one that played, or null.
     */
    private MusicItemInfo mFirstFailedMusicInfo = null;
    private DBSQLiteDatabase mDB = new DBSQLiteDatabase(this);
    private MusicSharedPreferences mSharedPreferences = null;
    private MusicScanner mMusicScanner = new MusicScanner(this, new MyScanStatusListener());
    /**
     * Built during construction, so it is bound to the looper of the creating thread; every posted
     * message and the lyric runnable run there.
     */
    private MyHandler mHandler = new MyHandler();

    /**
     * Updated only by onSdlConnected and onSdlDisConnected and read by checkSDLConnectStatus;
     * focus and volume decisions ask mSdlManager.getConnectedStatus() instead.
     */
    private int sdlStatus = SdlManager.SDL_STATUS_DISCONNECTED;
    
    /**
     * Guards scan() against overlapping requests; set in scan() and cleared in onScanFinish once
     * the handler processes the scan result.
     */
    private boolean m_bIsScanDoing = false;
    
    public IBinder onBind(Intent intent)
    {
        Utils.logd(TAG, "MusicService onBind()");
        // mQueue is assigned only here, so downloadLrc and the second downloader need a prior
        // bind; a later bind keeps the queue.
        if (null == mQueue)
            mQueue = Volley.newRequestQueue(this);
        return mBinder;
    }
    
    public boolean onUnbind(Intent intent)
    {
        // Removes the foreground notification that onSdlConnected starts, so the service leaves
        // the foreground once no client is bound.
        stopForeground(true);
        
        return super.onUnbind(intent);
    }

    public void onCreate()
    {
        super.onCreate();
        
        Utils.logd(TAG, "MusicService onCreate");
        
        // The preferences must exist before setCurrentMusicInfo, which looks up the saved current
        // song path in them.
        mSharedPreferences = new MusicSharedPreferences(this);

        setCurrentMusicInfo();
        
        // 若有SDL设备接入，则尝试打开SDL连接
        if (SdlUSBBroadcastReceiver.isHaveSupportedAccessory(this))
        {
            connectToSdl(false);
        }
        
        // The call-state listener is registered once per service instance and unregistered in
        // onDestroy with LISTEN_NONE.
        if (null == mTelephonyManager)
        {
            mTelephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Override
    public void onDestroy()
    {
        Utils.logd(TAG, "MusicService onDestroy()");
        
        super.onDestroy();
        
        if (null != mMediaPlayer)
        {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        
        if (null != mTelephonyManager)
        {
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        
        // audioManager is non-null whenever the focus listener is non-null, because playMusic and
        // start fetch it before creating the listener.
        if (null != audioFocusChangeListener)
        {
            audioManager.abandonAudioFocus(audioFocusChangeListener);
            audioFocusChangeListener = null;
        }
        
        // Stops the lyric update loop, which would otherwise keep reposting itself on the handler.
        mHandler.removeCallbacks(myUpdateLRCRunable);
    }

    /**
     * 设置当前播放模式。
     * @param playModeType：   播放模式类型。
     * @return 无.
     */
    public void setCurrentPlayMode(int playModeType)
    {
        mSharedPreferences.setCurrentPlayMode(playModeType);
    }
    
    /**
     * 获取当前播放模式。
     * @return 播放模式。
     */
    public int getCurrentPlayMode()
    {
        return mSharedPreferences.getCurrentPlayMode(); 
    }
    
    /**
     * 获取音乐文件个数。
     * @return 所有文件夹内的音频文件个数。
     */
    public long getMusicItemCount()
    {
        return mDB.getMusicItemCount();
    }
    
    /**
     * 获取音乐列表。
     * @return 所有文件夹内的音频文件信息列表。
     */
    public ArrayList<MusicItemInfo> getMusicItemList()
    {
        return mDB.getMusicItemList();
    }
    
    /**
     * 获取艺术家列表。
     * @return 所有文件夹内的艺术家信息列表。
     */
    public ArrayList<ArtistItemInfo> getArtistList()
    {
        return mDB.getArtistItemList();
    }
    
    /**
     * 获取某艺术家的歌曲列表。
     * @param sArtist：   艺术家。
     * @return 音频文件信息列表。
     */
    public ArrayList<MusicItemInfo> getMusicListByArtist(String sArtist)
    {
        return mDB.getMusicItemListByArtist(sArtist); 
    }
    
    /**
     * 获取喜爱歌曲列表。
     * @return 喜爱歌曲列表。
     */
    public ArrayList<MusicItemInfo> getFavoriteMusicList()
    {
        return mDB.getMusicItemListByFavorite(); 
    }
    
    /**
     * 暂停/播放音乐。
     * @return 无
     */
    public void toggleMusicPlay()
    {
        // When isPlaying() is false, start() either resumes the existing player or replays the
        // current song from the beginning.
        if (isPlaying())
            pause();
        else
            start();
    }
    
    public void downloadLrc(MusicItemInfo mitem)
    {
        // MyHandler starts GecimeLrcDownloader when a result reported through onDownLoadLrc
        // carries DOWNLOADLRC_NOTFOUND with BAIDU_DOWNLOADER.
        new BaiduLrcDownloader(mQueue, mitem).downLrc();
    }
    
    /**
     * 调整循环模式为列表循环、单曲循环、随机播放中的任一，并返回最新循环模式。
     * @return 最新循环模式。
     */
    public int toggleLoopMode()
    {
        // Cycles ALL_LOOP to SINGLE_LOOP to RANDOM and back to ALL_LOOP; any other stored value is
        // left as it is and returned unchanged.
        switch (getLoopMode())
        {
        case MusicSharedPreferences.LOOP_MODE_TYPE_ALL_LOOP:
        {
            setLoopMode(MusicSharedPreferences.LOOP_MODE_TYPE_SINGLE_LOOP);
            break;
        }
        case MusicSharedPreferences.LOOP_MODE_TYPE_SINGLE_LOOP:
        {
            setLoopMode(MusicSharedPreferences.LOOP_MODE_TYPE_RANDOM);
            break;
        }
        case MusicSharedPreferences.LOOP_MODE_TYPE_RANDOM:
        {
            setLoopMode(MusicSharedPreferences.LOOP_MODE_TYPE_ALL_LOOP);
            break;
        }
        default:
            break;
        }
        
        // Reads the mode back from preferences, so the caller gets the value actually stored.
        return getLoopMode();
    }
    
    /**
     * 调整当前播放歌曲为喜爱歌曲或非喜爱歌曲
     * @return 无。
     */
    public void toggleCurrentMusicFavorite()
    {
        if (null != mCurrentMusicInfo)
        {
            // Flips the in-memory flag first, then persists it, then lets onCurMusicPlayingChanged
            // notify listeners (reloading lyrics too) and informs SDL.
            mCurrentMusicInfo.setFavorite(!mCurrentMusicInfo.getFavorite());
            setFavoriteMusic(mCurrentMusicInfo.getID(), mCurrentMusicInfo.getFavorite());
            onCurMusicPlayingChanged();
            notifyFavChangeToSdl();
        }
    }
    
    private void notifyFavChangeToSdl()
    {
        if (null != mSdlManager)
        {
            mSdlManager.notifyFavChangeToSdl();
        }
    }
    
    /**
     * 调整某歌曲为喜爱歌曲或非喜爱歌曲
     * @return 无。
     */
    public void toggleMusicFavorite(MusicItemInfo itemInfo)
    {
        itemInfo.setFavorite(!itemInfo.getFavorite());
        setFavoriteMusic(itemInfo.getID(), itemInfo.getFavorite());
        
        // The item passed in may be a separate object for the same song, so the current copy is
        // synced by ID; otherwise the current song would still show its old favorite flag.
        if ((null != mCurrentMusicInfo) && (mCurrentMusicInfo.getID() == itemInfo.getID()))
        {
        	mCurrentMusicInfo.setFavorite(itemInfo.getFavorite());
        }
        
        onCurMusicPlayingChanged();
        notifyFavChangeToSdl();
    }
    
    private void onCurMusicPlayingChanged()
    {
        if (null != mCurrentMusicInfo)
        {
        	//lrc 读取
        	ArrayList<String> mlrcNameArrayList = FileManager.makeLRCNameByDataPath(mCurrentMusicInfo.getData());
        	mlrcNameArrayList.add(mCurrentMusicInfo.getTitle() + ".lrc");
        	boolean bFindLrc=false;
        	for (int i = 0; i < mlrcNameArrayList.size(); i++)
        	{
        		if (FileManager.isHasLrc(mlrcNameArrayList.get(i)))
        		{
        			String lrcPath = FileManager.getLrcFolderPath() + "/" + mlrcNameArrayList.get(i);
        			readLrcLine(lrcPath);
            		bFindLrc = true;
            		break;
        		}
        	}
        	// With no candidate present, the title-based name is still handed to readLrcLine; it
        	// is the same name the lyric completion case reads after a successful download.
        	if (!bFindLrc)
        	{
        		String lrcPath = FileManager.getLrcFolderPath() + "/" + mlrcNameArrayList.get(mlrcNameArrayList.size()-1);
        		readLrcLine(lrcPath);
        	}
        	// end lrc
        	
        }

        // Listeners are told even when mCurrentMusicInfo is null, so they must accept a null song.
        for (int iLoop = 0; iLoop < mServiceListenerList.size(); iLoop++)
        {
            MusicServiceListener listener = mServiceListenerList.get(iLoop);
            listener.onCurMusicPlayingChanged(mCurrentMusicInfo);
        }
    }
    
    private void onPlayStatusChanged(boolean bIsPlaying)
    {
        // Dropping any pending message before sending collapses several calls made before the
        // handler runs into one notification. Listeners get isPlaying() as it is at delivery time,
        // not the argument given here.
        mHandler.removeMessages(MESSAGE_WHAT_ON_PLAY_STATUS_CHANGED);
        mHandler.sendEmptyMessage(MESSAGE_WHAT_ON_PLAY_STATUS_CHANGED);
    }

    private void onMusicItemNotExist(MusicItemInfo musicItemInfo)
    {
        // Lets listeners drop a song whose file vanished; playMusicFileNotExist calls this after
        // deleting the database row.
        for (MusicServiceListener listener : mServiceListenerList)
        {
            if (null != listener)
            {
                listener.onMusicItemNotExist(musicItemInfo);
            }
        }
    }
    
    /**
     * 调整某歌曲为喜爱歌曲或非喜爱歌曲
     * @return 无。
     */
    public void setFavoriteMusic(int iMusicItemID, boolean bIsFavorite)
    {
        mDB.setFavoriteMusicItem(iMusicItemID, bIsFavorite);
    }
    
    /**
     * 获取循环模式。
     * @return 循环模式
     */
    public int getLoopMode()
    {
        return mSharedPreferences.getLoopModeType();
    }
    
    /**
     * 设置循环模式。
     * @param loopMode:循环模式。
     * @return 保存结果。
     */
    public boolean setLoopMode(int loopMode)
    {
        // SDL is told after the new mode is written, so it can read the updated value.
        boolean ret = mSharedPreferences.setLoopModeType(loopMode);
        
        if (null != mSdlManager)
        {
            mSdlManager.notifyLoopModeChangeToSdl();
        }
        
        return ret;
    }
    
    public boolean bIsScanDoing()
    {
        return m_bIsScanDoing;
    }
    
    /**
     * 开始扫描媒体文件，内容将刷新到媒体库。
     * @param isForceSystemScan ：是否强制执行系统媒体库扫描。
     * @return true：扫描请求被接受；false：扫描请求被拒绝。
     */
    public boolean scan(boolean isForceSystemScan)
    {
        Utils.logi(TAG, "MusicService->scan(), isForceSystemScan = " + isForceSystemScan);
        
        // A request made while a scan runs is ignored, yet the method still returns true.
        if (m_bIsScanDoing)
        {
            Utils.logi(TAG, "MusicService->scan() already request before.");
        }
        else
        {
            m_bIsScanDoing = true;
            
            for (MusicServiceListener listener : mServiceListenerList)
            {
                listener.onScanStart();
            }
            
            if (isForceSystemScan)
            {
                // A forced scan first asks the system media scanner to scan the external storage
                // root for audio, then runs MusicScanner from the completion callback.
                String[] paths = new String[] { Environment.getExternalStorageDirectory().getAbsolutePath() };
                String[] mimeTypes = new String[] { "audio/*" };
                MediaScannerConnection.scanFile(getApplicationContext(), paths, mimeTypes, new MediaScannerConnection.OnScanCompletedListener()
                {
                    @Override
                    public void onScanCompleted(String path, Uri uri)
                    {
                        Utils.logi(TAG, "MusicService->scan(), MediaScannerConnection.OnScanCompletedListener->onScanCompleted()");
                        // This runs on the scanner callback's thread; MyScanStatusListener
                        // forwards the result to the handler, so onScanFinish still runs on the
                        // handler's thread.
                        mMusicScanner.scan();
                    }
                });
            }
            else
            {
                mMusicScanner.scan();
            }
        }

        return true;
    }
    
    public void playMusic(MusicItemInfo item)
    {
        // Defaults the failure direction to forward, so a song that cannot play is followed by
        // next().
        playMusic(item, true);
    }
    
    public void playMusic(MusicItemInfo item, boolean isExceptionDoNext)
    {
        if (null == item)
        {
            Log.e(TAG, "MusicService playMusic() failed, null == item.");
            return;
        }

        // A missing file removes the song from the database and moves on through
        // playMusicFileNotExist, without touching the current player state below.
        if (false == new File(item.getData()).exists())
        {
            Log.e(TAG, "MusicService playMusic() failed, file not exists, " + item.getData());
            playMusicFileNotExist(item, isExceptionDoNext);
            return;
        }
        
        Log.i(TAG, "MusicService playMusic(), title = " + item.getTitle());
        
        // The item becomes current before the player is prepared, so the failure paths and a later
        // start() refer to this song.
        mCurrentMusicInfo = item;

        
        if (null == audioManager)
        {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        
        // Focus is requested only when no listener is held. On refusal the listener is cleared so
        // the next call asks again, but playback still goes ahead.
        if (null == audioFocusChangeListener)
        {
            audioFocusChangeListener = new MyOnAudioFocusChangeListener();
            int audioFocusReqRslt = audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioFocusReqRslt)
            {
                mAudioFocusStatus = AudioManager.AUDIOFOCUS_GAIN;
                Utils.logi(TAG, "MusicService:playMusic(MusicItemInfo, boolean), requestAudioFocus() success, AUDIOFOCUS_GAIN");
            }
            else
            {
                mAudioFocusStatus = AudioManager.ERROR;
                audioFocusChangeListener = null;
                Utils.loge(TAG, "MusicService:playMusic(MusicItemInfo, boolean), requestAudioFocus() failed, audioFocusReqRslt = " + audioFocusReqRslt);
            }
        }
        
        if (null == mMediaPlayer)
        {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnCompletionListener(new MyMediaPlayerOnCompletionListener());
            mMediaPlayer.setOnErrorListener(new MyMediaPlayerOnErrorListener());
        }
        
        // Queued before reset, so listeners hear once the old song stops; the coalescing in
        // onPlayStatusChanged merges it with the notification after start.
        onPlayStatusChanged(isPlaying());
        
        try
        {
            // reset returns a player that has already played to the Idle state, where
            // setDataSource is allowed.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(item.getData());
            // prepare is synchronous, so this call blocks until the file is ready or throws.
            mMediaPlayer.prepare();
            
            // Ducked volume 0.3 applies when focus is CAN_DUCK or the SDL stream is ATTENUATED, so
            // a new song does not start at full volume during a duck.
            if (bIsNeedKeepVolumnDuch())
            {
                mMediaPlayer.setVolume(0.3f, 0.3f);
            }
            else
            {
                mMediaPlayer.setVolume(1.0f, 1.0f);
            }
             
            mMediaPlayer.start();
            // Success ends any failure chain, so the next failure starts a new one.
            mFirstFailedMusicInfo = null;
            // This path is what setCurrentMusicInfo looks for when the service is created again.
            mSharedPreferences.setCurrentPlayMusic(mCurrentMusicInfo.getData());

            onCurMusicPlayingChanged();
            onPlayStatusChanged(isPlaying());
        }
        catch (IllegalArgumentException e)
        {
            playplayMusicException(item, e, isExceptionDoNext);
        }
        catch (SecurityException e)
        {
            playplayMusicException(item, e, isExceptionDoNext);
        }
        catch (IllegalStateException e)
        {
            playplayMusicException(item, e, isExceptionDoNext);
        }
        catch (IOException e)
        {
            playplayMusicException(item, e, isExceptionDoNext);
        }
    }
    
    private void playplayMusicException(MusicItemInfo item, Throwable tr, boolean isExceptionDoNext)
    {
        Log.e(TAG, "playplayMusicException(), title = " + item.getTitle(), tr);
        
        if (null != mMediaPlayer)
        {
            // The player is released rather than reused, so the next playMusic builds a fresh one
            // with its listeners.
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        
        // Back at the first song that failed since the last one played: in list order every song
        // failed, so the skipping stops here (in shuffle, picking it again stops it too).
        if (null != mFirstFailedMusicInfo && TextUtils.equals(mFirstFailedMusicInfo.getData(), item.getData()))
        {
            mFirstFailedMusicInfo = null;
            onPlayStatusChanged(isPlaying());
            return;
        }
        // Only the first failure of a chain is kept. Example: A, B and C all fail in list order: A
        // is recorded, B and C fail, next() returns to A, the paths match and skipping stops.
        if (null == mFirstFailedMusicInfo)
            mFirstFailedMusicInfo = item;
        
        Toast.makeText(getApplicationContext(), "《" + item.getTitle() + "》歌曲无法播放，格式不支持", Toast.LENGTH_SHORT).show();
        
        // The skip is deferred through the handler instead of calling next() here, so each retry
        // returns to the looper first and playMusic does not recurse into itself.
        Message msg = mHandler.obtainMessage();
        msg.what = MESSAGE_WHAT_ON_PLAY_MUSIC_EXCEPTION_DO;
        // arg1 carries the direction: 1 moves forward with next(), 0 moves back with previous().
        msg.arg1 = isExceptionDoNext ? 1 : 0;
        msg.sendToTarget();
    }
    
    private void OnPlayMusicExceptionDo(boolean doNext)
    {
        Log.d(TAG, "OnPlayMusicExceptionDo()");
        
        onPlayStatusChanged(isPlaying());

        // previous() plays with isExceptionDoNext false, so a failure while stepping backward
        // keeps stepping backward.
        if (doNext)
        {
            next();
        }
        else
        {
            previous();
        }
    }
    
    private void playMusicFileNotExist(MusicItemInfo item, boolean isDoNext)
    {
        Log.e(TAG, "playMusicFileNotExist(), title = " + item.getTitle());
        
        if (null != mMediaPlayer)
        {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        ArrayList<MusicItemInfo> musicItemInfoArray = new ArrayList<MusicItemInfo>();
        musicItemInfoArray.add(item);
        // Deleting the row removes the song from the lists next and previous read. A chain of
        // missing files ends when one plays or the list becomes empty, as next() and previous()
        // then do nothing.
        mDB.DeleteMusicItemInfos(musicItemInfoArray);

        onMusicItemNotExist(item);

        Toast.makeText(getApplicationContext(), "歌曲源文件不存在", Toast.LENGTH_SHORT).show();
        
        // As with playback failures, the skip goes through the handler so it runs after this call
        // returns.
        Message msg = mHandler.obtainMessage();
        msg.what = MESSAGE_WHAT_ON_PLAY_MUSIC_FILE_NOT_EXIST;
        msg.arg1 = isDoNext ? 1 : 0;
        msg.sendToTarget();
    }
    
    private void onPlayMusicFileNotExist(boolean isDoNext)
    {
        Log.d(TAG, "onPlayMusicFileNotExist()");
        
        onPlayStatusChanged(isPlaying());

        if (isDoNext)
        {
            next();
        }
        else
        {
            previous();
        }
    }
    
    public int getCurrentPosition()
    {
        // Reports 0 when there is no player, which the lyric runnable then uses as the position.
        int iCurrentPosition = 0;
        if (null != mMediaPlayer)
            iCurrentPosition = mMediaPlayer.getCurrentPosition();

        Utils.logd(TAG, "MusicService getCurrentPosition(), iCurrentPosition = " + iCurrentPosition);
        return iCurrentPosition;
    }
    
    public int getDuration()
    {
        // Reports 0 when there is no player.
        int duration = 0;
        if (null != mMediaPlayer)
            duration = mMediaPlayer.getDuration();

        Utils.logd(TAG, "MusicService getDuration(), duration = " + duration);
        
        return duration;
    }

    public boolean isPlaying()
    {
        boolean mPlaying = false;
        if (null != mMediaPlayer)
        {
            // An IllegalStateException is treated as not playing and the player is discarded, so
            // this check can release the player; a later start() then rebuilds it through
            // playMusic.
            try
            {
                mPlaying = mMediaPlayer.isPlaying();
            }
            catch (IllegalStateException e)
            {
                Utils.loge(TAG, e.toString());
                mPlaying = false;

                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }

        Utils.logd(TAG, "MusicService isPlaying(), mPlaying = " + mPlaying);
        return mPlaying;
    }
    
    public void pause()
    {
        Utils.logd(TAG, "MusicService pause()");
        if (null != mMediaPlayer)
        {
            mMediaPlayer.pause();
        }
        
        onPlayStatusChanged(isPlaying());
    }

    /**
     * 跳转到播放进度。
     * @param msec：毫秒为单位的时间。
     */
    public void seekTo(int msec)
    {
        Utils.logd(TAG, "MusicService seekTo(msec = " + msec + ")");
        if (null != mMediaPlayer)
        {
            mMediaPlayer.seekTo(msec);
        }

        // Reloads lyrics and notifies listeners so lyric lines and displayed position follow the
        // new offset.
        onCurMusicPlayingChanged();
        
        // 针对车载屏幕，需要每次调整进度时更新
        if (null != mSdlManager)
        {
            mSdlManager.sendSetMediaClockTimerRequest();
        }
    }
    
    public void start()
    {
        Utils.logd(TAG, "MusicService start()");

        // With an existing player, playback resumes where it paused, after requesting focus and
        // choosing the volume the same way playMusic does.
        if (null != mMediaPlayer)
        {
            if (null == audioManager)
            {
                audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            }
            
            if (null == audioFocusChangeListener)
            {
                audioFocusChangeListener = new MyOnAudioFocusChangeListener();
                int audioFocusReqRslt = audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioFocusReqRslt)
                {
                    mAudioFocusStatus = AudioManager.AUDIOFOCUS_GAIN;
                    Utils.logi(TAG, "MusicService:start(), requestAudioFocus() success, AUDIOFOCUS_GAIN");
                }
                else
                {
                    mAudioFocusStatus = AudioManager.ERROR;
                    audioFocusChangeListener = null;
                    Utils.loge(TAG, "MusicService:start(), requestAudioFocus() failed, audioFocusReqRslt = " + audioFocusReqRslt);
                }
            }
            
            if (bIsNeedKeepVolumnDuch())
            {
                mMediaPlayer.setVolume(0.3f, 0.3f);
            }
            else
            {
                mMediaPlayer.setVolume(1.0f, 1.0f);
            }
            
            mMediaPlayer.start();
            onPlayStatusChanged(isPlaying());
        }
        else
        {
            // With no player, the current song is replayed from the start; a null current song
            // makes playMusic log and return.
            playMusic(mCurrentMusicInfo);
        }
    }
    
    public void stop()
    {
        Utils.logd(TAG, "MusicService stop()");
        if (null != mMediaPlayer)
        {
            // The player stays allocated after stop; only release() drops it.
            mMediaPlayer.stop();
        }
        
        onPlayStatusChanged(isPlaying());
    }
    
    public void release()
    {
        Utils.logd(TAG, "MusicService release()");
        if (null != mMediaPlayer)
        {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        
        // Clearing the flag stops a later focus gain, call end or audible SDL state from
        // restarting playback.
        m_bIsNeedResumePlay = false;
    }
    
    public MusicItemInfo getCurMusicItemInfo()
    {
        return mCurrentMusicInfo;
    }
    
    public void previous()
    {
        MusicItemInfo musicItem = null;
        ArrayList<MusicItemInfo> list = null;
        
        // The list follows the play mode. Artist mode needs a current song, and an unknown mode or
        // empty list leaves playback unchanged.
        switch (getCurrentPlayMode())
        {
        case MusicSharedPreferences.CURRENT_PLAY_MODE_ARTIST:
            if (null != mCurrentMusicInfo)
                list = getMusicListByArtist(mCurrentMusicInfo.getArtist());
            break;
        case MusicSharedPreferences.CURRENT_PLAY_MODE_FAVORITE:
            list = getFavoriteMusicList();
            break;
        case MusicSharedPreferences.CURRENT_PLAY_MODE_ALL:
            list = getMusicItemList();
            break;
        default:
            break;
        }
        
        if ((null != list) && (0 != list.size()))
        {
            // Random mode ignores the current position and may pick the same song again.
            if (MusicSharedPreferences.LOOP_MODE_TYPE_RANDOM == getLoopMode())
            {
                // 随机下一个
                Random random = new Random(System.currentTimeMillis());
                musicItem = list.get(random.nextInt(list.size()));
            }
            else if (null == musicItem)
            {
                if (null != mCurrentMusicInfo)
                {
                    for (int iLoop = 0; iLoop < list.size(); iLoop++)
                    {
                        // Songs are matched by file path, not by ID, so a row loaded by a
                        // different query still matches.
                        if (TextUtils.equals(list.get(iLoop).getData(), mCurrentMusicInfo.getData()))
                        {
                            // Wraps to the end: with 5 songs and the current song at index 0, (5 +
                            // 0 - 1) % 5 = 4, the last song.
                            int iPreviousIndex = (list.size() + iLoop - 1) % list.size();
                            musicItem = list.get(iPreviousIndex);
                            break;
                        }
                    }
                }

                // When the current song is not in the list, playback starts from the first entry.
                if (null == musicItem)
                    musicItem = list.get(0);
            }
            
            // false marks the backward direction for any failure handling.
            playMusic(musicItem, false);
        }
    }
    
    public boolean next()
    {
        boolean bRslt = false;
        MusicItemInfo musicItem = null;
        ArrayList<MusicItemInfo> list = null;
        
        switch (getCurrentPlayMode())
        {
        case MusicSharedPreferences.CURRENT_PLAY_MODE_ARTIST:
            if (null != mCurrentMusicInfo)
                list = getMusicListByArtist(mCurrentMusicInfo.getArtist());
            break;
        case MusicSharedPreferences.CURRENT_PLAY_MODE_FAVORITE:
            list = getFavoriteMusicList();
            break;
        case MusicSharedPreferences.CURRENT_PLAY_MODE_ALL:
            list = getMusicItemList();
            break;
        default:
            break;
        }
        
        // Returns false when there is no list or it is empty; the completion listener then
        // releases the player.
        if ((null != list) && (0 != list.size()))
        {
            if (MusicSharedPreferences.LOOP_MODE_TYPE_RANDOM == getLoopMode())
            {
                // 随机下一个
                Random random = new Random(System.currentTimeMillis());
                musicItem = list.get(random.nextInt(list.size()));
            }
            else if (null == musicItem)
            {
                if (null != mCurrentMusicInfo)
                {
                    for (int iLoop = 0; iLoop < list.size(); iLoop++)
                    {
                        if (TextUtils.equals(list.get(iLoop).getData(), mCurrentMusicInfo.getData()))
                        {
                            // Wraps to the start: with 5 songs and the current song at index 4, (4
                            // + 1) % 5 = 0.
                            int iNextIndex = (iLoop + 1) % list.size();
                            musicItem = list.get(iNextIndex);
                            break;
                        }
                    }
                }

                if (null == musicItem)
                    musicItem = list.get(0);
            }
            
            playMusic(musicItem);
            bRslt= true;
        }
        
        return bRslt;
    }
    
    public void registerListener(MusicServiceListener listener)
    {
        // Duplicates are not checked, so a listener added twice gets every callback twice.
        if (null != listener)
            mServiceListenerList.add(listener);
    }
    
    public void unRegisterListener(MusicServiceListener listener)
    {
        if (null != listener)
            mServiceListenerList.remove(listener);
    }
    
    private void OnAudioFocusChange(int focusChange)
    {
        // Stored before the switch so bIsNeedKeepVolumnDuch and bIsAllowToResumePlay, called
        // below, see the new state.
        mAudioFocusStatus = focusChange;
        switch (focusChange)
        {
        case AudioManager.AUDIOFOCUS_GAIN: // 长期获得焦点
            Utils.logi(TAG, "MusicService:OnAudioFocusChange(), AUDIOFOCUS_GAIN.");
            // Full volume comes back only when SDL is not attenuating as well.
            if (false == bIsNeedKeepVolumnDuch() && null != mMediaPlayer)
            {
                mMediaPlayer.setVolume(1.0f, 1.0f);
                Utils.logi(TAG, "MusicService:OnAudioFocusChange(), resume volume.");
            }
            
            // Resumes only playback that a transient loss, a call or an inaudible SDL state
            // paused, and only if every source allows it.
            if (m_bIsNeedResumePlay && bIsAllowToResumePlay())
            {
                if (!isPlaying())
                {
                    start();
                }

                m_bIsNeedResumePlay = false;
                Utils.logi(TAG, "MusicService:OnAudioFocusChange(), resume play.");
            }
            break;
        case AudioManager.AUDIOFOCUS_LOSS: // 长期丢失焦点
            Utils.logi(TAG, "MusicService:OnAudioFocusChange(), AUDIOFOCUS_LOSS.");
            if (isPlaying())
            {
                Utils.logi(TAG, "MusicService:OnAudioFocusChange(), pause.");
                pause();
            }
            
            // 未连接SDL时，长期焦点丢失后不恢复播放
            if (null == mSdlManager || SdlManager.SDL_STATUS_CONNECTED != mSdlManager.getConnectedStatus())
                m_bIsNeedResumePlay = false;
            
            // Focus is given up and the listener cleared; the next playMusic or start requests
            // focus again, and until then bIsAllowToResumePlay judges by call state.
            if (null != audioFocusChangeListener)
            {
                audioManager.abandonAudioFocus(audioFocusChangeListener);
                audioFocusChangeListener = null;
            }
            
            break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: // 可以共存，但是要降低音量
            Utils.logi(TAG, "MusicService:OnAudioFocusChange(), AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK.");
            
            if (null != mMediaPlayer)
            {
                mMediaPlayer.setVolume(0.3f, 0.3f);
                Utils.logi(TAG, "MusicService:OnAudioFocusChange(), duck.");
            }
            
            // A duck after a transient loss may resume playback; start() then sets volume 0.3
            // because the focus state is CAN_DUCK.
            if (m_bIsNeedResumePlay && bIsAllowToResumePlay())
            {
                if (!isPlaying())
                {
                    start();
                }

                m_bIsNeedResumePlay = false;
                Utils.logi(TAG, "MusicService:OnAudioFocusChange(), resume play.");
            }
            break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: // 暂时失去焦点
            Utils.logi(TAG, "MusicService:OnAudioFocusChange(), AUDIOFOCUS_LOSS_TRANSIENT.");
            // The resume flag is set only if music was playing, so a song the user paused stays
            // paused when focus returns.
            if (isPlaying())
            {
                Utils.logi(TAG, "MusicService:OnAudioFocusChange(), pause.");
                pause();
                m_bIsNeedResumePlay = true;
            }
            break;
        default:
            Utils.logi(TAG, "MusicService:OnAudioFocusChange(), default.");
            break;
        }
    }
    
    private void onCallStateChanged(int state, String incomingNumber)
    {
        Utils.logi(TAG, "MusicService:onCallStateChanged(), state = " + state + ", incomingNumber = " + incomingNumber);
        
        switch (state)
        {
        // Ringing and an active call both pause playback and mark it for resuming.
        case TelephonyManager.CALL_STATE_OFFHOOK:
        case TelephonyManager.CALL_STATE_RINGING:
            if (isPlaying())
            {
                pause();
                m_bIsNeedResumePlay = true;
                Utils.logi(TAG, "MusicService:onCallStateChanged(int, String), pause when call.");
            }
            break;
        case TelephonyManager.CALL_STATE_IDLE:
            // Volume is raised again only when neither focus nor SDL still needs ducking.
            if (false == bIsNeedKeepVolumnDuch() && null != mMediaPlayer)
            {
                mMediaPlayer.setVolume(1.0f, 1.0f);
                Utils.logi(TAG, "MusicService:onCallStateChanged(int, String), resume volume.");
            }
            
            // Resumes once the call ends, if focus and SDL state both allow it.
            if (m_bIsNeedResumePlay && bIsAllowToResumePlay())
            {
                if (!isPlaying())
                {
                    start();
                }

                m_bIsNeedResumePlay = false;
                Utils.logi(TAG, "MusicService:onCallStateChanged(int, String), resume play when idle.");
            }
            break;
        default:
            break;
        }
    }
    
    public void onSdlAudioStreamingStateChanged(AudioStreamingState audioStreamingState)
    {
        // AUDIBLE restores volume when nothing else needs ducking, and may resume playback that an
        // earlier NOT_AUDIBLE paused.
        if (AudioStreamingState.AUDIBLE == audioStreamingState)
        {
            Utils.logi(TAG, "MusicService:onSdlAudioStreamingStateChanged(AUDIBLE).");
            if (false == bIsNeedKeepVolumnDuch() && null != mMediaPlayer)
            {
                mMediaPlayer.setVolume(1.0f, 1.0f);
                Utils.logi(TAG, "MusicService:onSdlAudioStreamingStateChanged(), resume volume.");
            }

            if (m_bIsNeedResumePlay && bIsAllowToResumePlay())
            {
                if (!isPlaying())
                {
                    start();
                }

                m_bIsNeedResumePlay = false;
                Utils.logi(TAG, "MusicService:onSdlAudioStreamingStateChanged(), resume play.");
            }
        }
        else if (AudioStreamingState.ATTENUATED == audioStreamingState)
        {
            Utils.logi(TAG, "MusicService:onSdlAudioStreamingStateChanged(ATTENUATED).");
            if (null != mMediaPlayer)
            {
                mMediaPlayer.setVolume(0.3f, 0.3f);
                Utils.logi(TAG, "MusicService:onSdlAudioStreamingStateChanged(), duck.");
            }
            
            if (m_bIsNeedResumePlay && bIsAllowToResumePlay())
            {
                if (!isPlaying())
                {
                    start();
                }

                m_bIsNeedResumePlay = false;
                Utils.logi(TAG, "MusicService:onSdlAudioStreamingStateChanged(), resume play.");
            }
        }
        else if (AudioStreamingState.NOT_AUDIBLE == audioStreamingState)
        {
            Utils.logi(TAG, "MusicService:onSdlAudioStreamingStateChanged(NOT_AUDIBLE).");
            // NOT_AUDIBLE pauses and marks for resuming only if music was playing.
            if (isPlaying())
            {
                pause();
                m_bIsNeedResumePlay = true;
                Utils.logi(TAG, "MusicService:onSdlAudioStreamingStateChanged(), pause.");
            }
        }
        else
        {
            Utils.logi(TAG, "MusicService:onSdlAudioStreamingStateChanged() error, audioStreamingState = " + audioStreamingState);
        }
    }
    
    private boolean bIsAllowToResumePlay()
    {
        boolean bRslt = false;
        
        boolean bIsAudioFocusAllow = false;
        // While the focus listener is held, resuming needs focus to be GAIN or CAN_DUCK.
        if (null != audioFocusChangeListener)
        {
            if (AudioManager.AUDIOFOCUS_GAIN == mAudioFocusStatus || AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK == mAudioFocusStatus)
            {
                bIsAudioFocusAllow = true;
            }
        }
        else
        {
            // mAudioFocusStatus未能记录焦点状态，需要根据电话接入状态判断
            int callState = TelephonyManager.CALL_STATE_IDLE;
            if (null != mTelephonyManager)
            {
                callState = mTelephonyManager.getCallState();
            }

            if (callState == TelephonyManager.CALL_STATE_IDLE)
            {
                bIsAudioFocusAllow = true;
            }
        }

        int iSdlConnectedStatus = SdlManager.SDL_STATUS_DISCONNECTED;
        if (null != mSdlManager)
        {
            iSdlConnectedStatus = mSdlManager.getConnectedStatus();
        }
        
        // With SDL connected both conditions must hold. Example: focus GAIN but SDL NOT_AUDIBLE
        // gives false; focus GAIN and SDL ATTENUATED gives true.
        if (SdlManager.SDL_STATUS_CONNECTED == iSdlConnectedStatus)
        {
            boolean bIsSdlAllow = false;
            AudioStreamingState audioStreamingState = mSdlManager.getAudioStreamingState();
            if (AudioStreamingState.AUDIBLE == audioStreamingState || AudioStreamingState.ATTENUATED == audioStreamingState)
            {
                bIsSdlAllow = true;
            }
            
            if (bIsAudioFocusAllow && bIsSdlAllow)
            {
                bRslt = true;
            }
        }
        else
        {
            bRslt = bIsAudioFocusAllow;
        }
        
        return bRslt;
    }
    
    /**
     * 判断音量是否需要维持较低水平
     * @return true：应维持较低音量；false：无需维持较低音量。
     */
    private boolean bIsNeedKeepVolumnDuch()
    {
        // Starts as true and turns false unless focus is CAN_DUCK or a connected SDL session
        // reports ATTENUATED; the empty branch keeps the true value for that case.
        boolean bIsNeedKeepVolumnDuch = true;
        
        // 焦点为可降低音量状态时保持低音量，否则看SDL音频状态是否为衰减
        if (AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK != mAudioFocusStatus)
        {
            int iSdlConnectedStatus = SdlManager.SDL_STATUS_DISCONNECTED;
            if (null != mSdlManager)
            {
                iSdlConnectedStatus = mSdlManager.getConnectedStatus();
            }
            
            if (SdlManager.SDL_STATUS_CONNECTED == iSdlConnectedStatus)
            {
                AudioStreamingState audioStreamingState = mSdlManager.getAudioStreamingState();
                if (AudioStreamingState.ATTENUATED == audioStreamingState)
                {
                }
                else
                {
                    bIsNeedKeepVolumnDuch = false;
                }
            }
            else
            {
                bIsNeedKeepVolumnDuch = false;
            }
        }
        
        return bIsNeedKeepVolumnDuch;
    }
    
    public void initCurrentMusicInfo()
    {
        // Only restores a song when none is current yet, then notifies listeners about it.
        setCurrentMusicInfo();
        
        if (null != mCurrentMusicInfo)
        {
            onCurMusicPlayingChanged();
        }
    }
    
    private void setCurrentMusicInfo()
    {
        // 设置当前播放（待播放）音乐
        if (null == mCurrentMusicInfo)
        {
            ArrayList<MusicItemInfo> musicItemList = getMusicItemList();
            if (null != musicItemList)
            {
                for (MusicItemInfo item : musicItemList)
                {
                    // Matches the saved path from preferences against the database list to restore
                    // the last played song.
                    if (TextUtils.equals(item.getData(), mSharedPreferences.getCurrentPlayMusic()))
                    {
                        mCurrentMusicInfo = item;
                        break;
                    }
                }
            }

            // Without a saved match the first song becomes current and the play mode switches to
            // ALL, so next and previous work on the list that contains it.
            if (null == mCurrentMusicInfo && null != musicItemList && musicItemList.size() > 0)
            {
                mCurrentMusicInfo = musicItemList.get(0);
                mSharedPreferences.setCurrentPlayMode(MusicSharedPreferences.CURRENT_PLAY_MODE_ALL);
            }
        }
    }
    
    private void onScanFinish()
    {
        if (null != mCurrentMusicInfo)
        {
            // A current song whose file is gone is dropped so setCurrentMusicInfo picks another
            // one.
            if (false == (new File(mCurrentMusicInfo.getData())).exists())
            {
                mCurrentMusicInfo = null;
            }
        }
        
        setCurrentMusicInfo();
        
        // Cleared before listeners are told, so their onScanFinish sees bIsScanDoing() as false.
        m_bIsScanDoing = false;
        
        // 若有SDL设备接入，则尝试打开SDL连接
        if (SdlUSBBroadcastReceiver.isHaveSupportedAccessory(this))
        {
            connectToSdl(false);
        }
        
        for (MusicServiceListener listener : mServiceListenerList)
        {
            listener.onScanFinish();
        }
    }
    
    private SdlManager mSdlManager = null;
    public void connectToSdl(boolean bForce)
    {
        // The manager is created once and reused; bForce goes straight to its connect.
        if (null == mSdlManager)
        {
            mSdlManager = new SdlManager(getApplication());
        }
        mSdlManager.connect(bForce);
    }
    
    private class MyOnAudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener
    {
        @Override
        public void onAudioFocusChange(int focusChange)
        {
            // Forwards the focus change to the handler so OnAudioFocusChange runs on the handler's
            // thread.
            Message msg = mHandler.obtainMessage();
            msg.what = MESSAGE_WHAT_ON_AUDIO_FOCUS_CHANGE;
            msg.arg1 = focusChange;
            msg.sendToTarget();
        }
    }
    
    private class MyPhoneStateListener extends PhoneStateListener
    {
        @Override
        public void onCallStateChanged(int state, String incomingNumber)
        {
            // Forwards the call state and number to the handler; onCallStateChanged handles them
            // there.
            Message msg = mHandler.obtainMessage();
            msg.what = MESSAGE_WHAT_ON_CALL_STATE_CHANGED;
            msg.arg1 = state;
            msg.obj = incomingNumber;
            msg.sendToTarget();
        }
    }
    
    private class MyMediaPlayerOnErrorListener implements MediaPlayer.OnErrorListener
    {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
        {
            Utils.loge(TAG, "MusicService MyMediaPlayerOnErrorListener->onError(what = " + what + ", extra = " + extra + ")");
            // After MEDIA_ERROR_SERVER_DIED the player is dropped and later rebuilt; other errors
            // reset the same player for reuse.
            if (MediaPlayer.MEDIA_ERROR_SERVER_DIED == what)
            {
                Utils.loge(TAG, "MusicService MyMediaPlayerOnErrorListener->onError(), MEDIA_ERROR_SERVER_DIED");
                if (null != mMediaPlayer)
                {
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
            }
            else
            {
                mediaPlayer.reset();
            }
            
            onPlayStatusChanged(isPlaying());
            
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener and next() runs once.
            next();

            return true;
        }
    }
    
    private class MyMediaPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener
    {
        @Override
        public void onCompletion(MediaPlayer mp)
        {
            Utils.logi(TAG, "MusicService MyMediaPlayerOnCompletionListener->onCompletion()");
            
            // Reset first so playMusic or next can load a new source into the same player.
            mp.reset();

            onPlayStatusChanged(isPlaying());
            
            // 单曲循环
            if (getLoopMode() == MusicSharedPreferences.LOOP_MODE_TYPE_SINGLE_LOOP)
            {
                // Single loop replays the current song instead of moving on.
                playMusic(mCurrentMusicInfo);
                return;
            }
            
            // When next() has no list to play from, the idle player is released.
            if (false == next())
            {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
    }

    private class MyScanStatusListener implements MusicScanner.ScanStatusListener
    {
        @Override
        public void onScanFinish(ArrayList<MusicItemInfo> musicList)
        {
            Utils.logd(TAG, "MusicService MyScanStatusListener->onScanFinish()");
            if (null != mDB)
            {
                // A non-empty scan result replaces the music table; a null or empty result deletes
                // it.
                if (null != musicList && false == musicList.isEmpty())
                    mDB.updateMusicTable(musicList);
                else
                    mDB.DeleteMusicTable();
            }

            // onScanFinish runs on the handler's thread whatever thread reports the scan.
            mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_WHAT_SCAN_FINISH));
        }
    }
    
    private class MyHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case MESSAGE_WHAT_SCAN_FINISH:
                onScanFinish();
                break;
            case MESSAGE_WHAT_ON_AUDIO_FOCUS_CHANGE:
                OnAudioFocusChange(msg.arg1);
                break;
            case MESSAGE_WHAT_ON_CALL_STATE_CHANGED:
                onCallStateChanged(msg.arg1, (String)msg.obj);
                break;
            case MESSAGE_WHAT_ON_DOWNLOADLRC_COMPLETION:
                // msg.obj is the song the download was for, which may no longer be current.
                MusicItemInfo item = (MusicItemInfo)msg.obj;
                // Lyrics are reloaded only when a successful result belongs to the item that is
                // still current.
                if (null != mCurrentMusicInfo && mCurrentMusicInfo.getID() == item.getID() && DOWNLOADLRC_SUCCESS == msg.arg1)
                {
                	if (isShowLrc())
                    {
                		// Reads the title-based lyric name, the name onCurMusicPlayingChanged
                		// tries last.
                		String lrcPath = FileManager.getLrcFolderPath() + "/"
                				+ mCurrentMusicInfo.getTitle()
                				+ ".lrc";
                		readLrcLine(lrcPath);
                    }
                }
                else
                {
                    //百度未搜索到歌词，用歌词迷搜索，并直接下载
                    if (msg.arg1 == DOWNLOADLRC_NOTFOUND && BAIDU_DOWNLOADER == msg.arg2)
                    {
                          new GecimeLrcDownloader(mQueue, item).downLrc();
                          // The break skips the listener loop, so listeners hear only the fallback
                          // download's result, not this NOTFOUND.
                          break;
                    }
                }
                for (MusicServiceListener listener : mServiceListenerList)
                {
                    listener.onDownLoadLrcDone(msg.arg1, item.getID());
                }
                break;
            case MESSAGE_WHAT_ON_PLAY_MUSIC_EXCEPTION_DO:
                OnPlayMusicExceptionDo(msg.arg1 != 0);
                break;
            case MESSAGE_WHAT_ON_PLAY_STATUS_CHANGED:
                // Each listener gets isPlaying() evaluated at delivery, which reflects the latest
                // player state after coalescing.
                for (int iLoop = 0; iLoop < mServiceListenerList.size(); iLoop++)
                {
                    mServiceListenerList.get(iLoop).onPlayStatusChanged(isPlaying());
                }
                break;
            case MESSAGE_WHAT_ON_PLAY_MUSIC_FILE_NOT_EXIST:
                onPlayMusicFileNotExist(msg.arg1 != 0);
                break;
            default:
                super.handleMessage(msg);
                break;
            }
        }
    }
    
    public class MusicServiceBinder extends Binder
    {
        /**
         * Clients binding to the service call this to get the service instance itself.
         */
        public MusicService getService()
        {
            return MusicService.this;
        }
    }
    
//  for lrc
    public void onDownLoadLrc(int downLoadLrcResult, MusicItemInfo mitem, int downLoader)
    {
        // Packs the result into arg1, the downloader id into arg2 and the song into obj for the
        // lyric completion case of MyHandler.
        Message msg = mHandler.obtainMessage();
        msg.what = MESSAGE_WHAT_ON_DOWNLOADLRC_COMPLETION;
        msg.arg1 = downLoadLrcResult;
        msg.arg2 = downLoader;
        msg.obj = mitem;
        msg.sendToTarget();
    }

    public void changeLrc(String lrcword)
    {
        // Sends the current lyric line with the current song to each listener.
        for (int iLoop = 0; iLoop < mServiceListenerList.size(); iLoop++)
        {
            mServiceListenerList.get(iLoop).onChangeLrc(lrcword, mCurrentMusicInfo);
        }
    }

    public boolean readLrcLine(String Lrcpath)
    {
        boolean ret = false;

        // With lyrics hidden nothing is read and false is returned.
        if (isShowLrc())
        {
            ret = LyricManager.getInstance().read(Lrcpath);

            // Removing before posting keeps a single instance of the update loop running.
            mHandler.removeCallbacks(myUpdateLRCRunable);
            mHandler.post(myUpdateLRCRunable);
        }

        return ret;
    }
    
    public boolean isShowLrc()
    {
        return mSharedPreferences.getShowLrc();
    }
    
    public boolean setHideLrc()
    {
        // Stopping the loop here is on top of the runnable's own isShowLrc check, which would stop
        // reposting anyway.
        mHandler.removeCallbacks(myUpdateLRCRunable);
        return mSharedPreferences.setShowLrc(false);
    }

    public boolean setShowLrc()
    {
        mHandler.removeCallbacks(myUpdateLRCRunable);
        // The post only queues the runnable; when called on the handler's thread it runs after the
        // preference below is written and sees lyrics as shown.
        mHandler.post(myUpdateLRCRunable);
        return mSharedPreferences.setShowLrc(true);
    }
    
    private final class UpdateLRCRunable implements Runnable
    {
        @Override
        public void run()
        {
            // Polls every 100 ms while playing, so lines change within a tenth of a second, and
            // every 1000 ms while paused; hiding lyrics ends the loop.
            if (isShowLrc())
            {
                if (isPlaying())
                {
                    LyricManager lyricManager = LyricManager.getInstance();
                    lyricManager.SelectIndex(getCurrentPosition());
                    String lrcword = lyricManager.getCurLrc();
                    changeLrc(lrcword);
                    mHandler.postDelayed(myUpdateLRCRunable, 100);
                }
                else
                {
                    mHandler.postDelayed(myUpdateLRCRunable, 1000);
                }
            }
        }
    }

    private UpdateLRCRunable myUpdateLRCRunable = new UpdateLRCRunable();

    private MusicSdlConnectListener musicSdlConnectListener;

    public void setMusicSdlConnectListener(MusicSdlConnectListener mMusicSdlConnectListener)
    {
        musicSdlConnectListener = mMusicSdlConnectListener;
    }

    public void onSdlConnected()
    {
        // Sets a static flag on MyApplication and records the connection for checkSDLConnectStatus
        // before notifying the listener.
        MyApplication.show_sdl_connect_activity = true;
        sdlStatus = SdlManager.SDL_STATUS_CONNECTED;
        if (musicSdlConnectListener != null)
            musicSdlConnectListener.onSdlConnected();

        // A notification with id 100 puts the service in the foreground while connected;
        // onSdlDisConnected and onUnbind remove it.
        Notification notification = new Notification(R.mipmap.app_music, "已连接到车载主机", System.currentTimeMillis());
        Intent notificationIntent = new Intent(this, BootActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The pending intent opens BootActivity, and FLAG_ACTIVITY_CLEAR_TOP returns to an
        // existing instance of it instead of stacking another.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        notification.setLatestEventInfo(this, "旅鸟音乐", "已连接到车载主机", pendingIntent);
        startForeground(100, notification);
    }

    public void onSdlDisConnected()
    {
        sdlStatus = SdlManager.SDL_STATUS_DISCONNECTED;
        if (musicSdlConnectListener != null)
            musicSdlConnectListener.onSdlDisConnected();

        // Leaves the foreground and removes the notification.
        stopForeground(true);
    }

    public boolean checkSDLConnectStatus()
    {
        // Reports connected only when a supported accessory is still attached and the last SDL
        // callback was a connect.
        if (SdlUSBBroadcastReceiver.isHaveSupportedAccessory(this))
        {
            return (sdlStatus == SdlManager.SDL_STATUS_CONNECTED);
        }
        else
        {
            Log.d(TAG, "checkSDLConnectStatus: " + sdlStatus);
            return false;
        }
    }
    
    public void onLoopModeTypeChangedCallback()
    {
        // Tells every listener that the loop mode changed, so they can re-read getLoopMode().
        if (null != mServiceListenerList && 0 != mServiceListenerList.size())
        {
            for (int iLoop = 0; iLoop < mServiceListenerList.size(); iLoop++)
            {
                mServiceListenerList.get(iLoop).onLoopModeTypeChanged();
            }
        }
    }
}
