/*
 * Feeds every song the service knows, together with the all-songs play mode, to
 * MusicItemListFragment.
 */
package com.priratia.sdl.music.fragment;

import com.priratia.sdl.music.MyApplication;
import com.priratia.sdl.music.db.MusicItemInfo;
import com.priratia.sdl.music.service.MusicSharedPreferences;

import java.util.ArrayList;

/**
 * My music tab: every song; a tap plays with play mode 0.
 */
public class MusicListFragment extends MusicItemListFragment {
    @Override
    protected ArrayList<MusicItemInfo> loadList() {
        // A null result is tolerated, and refreshList then shows an empty list.
        return MyApplication.musicService.getMusicItemList();
    }

    @Override
    protected int getPlayMode() {
        return MusicSharedPreferences.CURRENT_PLAY_MODE_ALL;
    }
}
