/*
 * Base class for the song lists. Subclasses pick the songs and a play mode; a tap sets that mode
 * on the service and then asks it to play the tapped item.
 */
package com.priratia.sdl.music.fragment;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.priratia.sdl.music.MyApplication;
import com.priratia.sdl.music.db.MusicItemInfo;

import java.util.ArrayList;

/**
 * A list of songs; a tap plays the song with this list's play mode, so next and previous then
 * walk the same list.
 */
public abstract class MusicItemListFragment extends ServiceListFragment<MusicItemInfo> {

    protected abstract int getPlayMode();

    @Override
    protected BaseAdapter createAdapter(ArrayList<MusicItemInfo> list) {
        // The subclass's simple name goes to the adapter, so each concrete list passes a different
        // string.
        return new MusicListAdapter(getActivity(), list, getClass().getSimpleName());
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The mode is set first, so it is already in place when playMusic runs.
        MyApplication.musicService.setCurrentPlayMode(getPlayMode());
        MyApplication.musicService.playMusic(mList.get(position));
    }
}
