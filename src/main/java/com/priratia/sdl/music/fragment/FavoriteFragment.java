/*
 * Supplies the favourite songs and the favourite play mode to MusicItemListFragment, which handles
 * display and playback.
 */
package com.priratia.sdl.music.fragment;

import com.priratia.sdl.music.MyApplication;
import com.priratia.sdl.music.db.MusicItemInfo;
import com.priratia.sdl.music.service.MusicSharedPreferences;

import java.util.ArrayList;

/**
 * Favourites tab: the favourite songs; a tap plays with play mode 2.
 */
public class FavoriteFragment extends MusicItemListFragment {
    @Override
    protected ArrayList<MusicItemInfo> loadList() {
        return MyApplication.musicService.getFavoriteMusicList();
    }

    @Override
    protected int getPlayMode() {
        // This mode is handed to the service ahead of playMusic on every tap.
        return MusicSharedPreferences.CURRENT_PLAY_MODE_FAVORITE;
    }
}
