/*
 * Stores playback settings in a private SharedPreferences file named configuration.dat: the loop
 * mode, the current play mode, the current music string and whether lyrics are shown. Each setter
 * writes one key with commit(), which waits for the write to finish and returns whether it
 * succeeded. Each getter returns a default when its key has never been written.
 */
package com.priratia.sdl.music.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.priratia.sdl.music.utils.Utils;

public class MusicSharedPreferences
{
    private static final String TAG = "mxmusic";
    private static final String Shared_Preferences_Name = "configuration.dat";
    private static final int Shared_Preferences_mode = Context.MODE_PRIVATE;
    private SharedPreferences mSharedPreferences = null;

    /**
     * 循环模式
     */
    public static final int LOOP_MODE_TYPE_ALL_LOOP = 0;
    /**
     * Loop modes are stored as plain ints. setLoopModeType does not check the range, so any int is
     * stored and read back as given.
     */
    public static final int LOOP_MODE_TYPE_SINGLE_LOOP = 1;
    public static final int LOOP_MODE_TYPE_RANDOM = 2;
    public static final int Def_Value_Loop_Mode_Type = LOOP_MODE_TYPE_ALL_LOOP;
    private static final String KEY_LOOP_MODE_TYPE = "Loop_Mode_Type";
    
    /**
     * 当前播放模式
     */
    public static final int CURRENT_PLAY_MODE_ALL = 0;
    /**
     * Play modes are stored the same way; an unset key reads as CURRENT_PLAY_MODE_ALL.
     */
    public static final int CURRENT_PLAY_MODE_ARTIST = 1;
    public static final int CURRENT_PLAY_MODE_FAVORITE = 2;
    private static final String KEY_CURRENT_PLAY_MODE = "Current_Play_Mode";
    
    /*
     * 当前播放的音乐
     */
    private static final String KEY_CURRENT_PLAY_MUSIC = "Current_Play_Music";
    
    /**
     * 是否显示歌词
     */
    private static final int LRC_SHOW = 1;
    /**
     * The lyric flag is stored as an int rather than a boolean, and lyrics are hidden by default.
     */
    private static final int LRC_HIDE = 0;
    public static final int Def_Value_Show_LRC = LRC_HIDE;
    private static final String KEY_SHOWLRC = "Show_Lrc";

    public MusicSharedPreferences(Context oContext)
    {
        Utils.logd(TAG, "MusicSharedPreferences(oContext=" + oContext + ")");
        mSharedPreferences = oContext.getSharedPreferences(Shared_Preferences_Name, Shared_Preferences_mode);
    }

    public int getLoopModeType()
    {
        return mSharedPreferences.getInt(KEY_LOOP_MODE_TYPE, MusicSharedPreferences.Def_Value_Loop_Mode_Type);
    }

    public boolean setLoopModeType(int iLoopModeType)
    {
        return mSharedPreferences.edit().putInt(KEY_LOOP_MODE_TYPE, iLoopModeType).commit();
    }
    
    public int getCurrentPlayMode()
    {
        return mSharedPreferences.getInt(KEY_CURRENT_PLAY_MODE, CURRENT_PLAY_MODE_ALL);
    }
    
    public boolean setCurrentPlayMode(int iCurrentPlayMode)
    {
        return mSharedPreferences.edit().putInt(KEY_CURRENT_PLAY_MODE, iCurrentPlayMode).commit();
    }
    
    /**
     * Returns an empty string when nothing has been saved yet.
     */
    public String getCurrentPlayMusic()
    {
        return mSharedPreferences.getString(KEY_CURRENT_PLAY_MUSIC, "");
    }
    
    public boolean setCurrentPlayMusic(String strCurrentPlayMusic)
    {
        return mSharedPreferences.edit().putString(KEY_CURRENT_PLAY_MUSIC, strCurrentPlayMusic).commit();
    }
    
    public boolean getShowLrc(){
        int mLrcShow = mSharedPreferences.getInt(KEY_SHOWLRC, Def_Value_Show_LRC);
        
        // Any stored value other than 0 counts as shown, not only LRC_SHOW.
        if(mLrcShow != LRC_HIDE){
            return true;
        }
        
        return false;       
    }
    
    public boolean setShowLrc(boolean isShow){
        int mLrcShow = LRC_HIDE;            

        if (isShow) {
            mLrcShow = LRC_SHOW;
        }

        return mSharedPreferences.edit().putInt(KEY_SHOWLRC, mLrcShow).commit();
    }
}
