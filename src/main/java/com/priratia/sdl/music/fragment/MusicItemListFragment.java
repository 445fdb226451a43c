package com.priratia.sdl.music.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.priratia.sdl.music.MyApplication;
import com.priratia.sdl.music.db.MusicItemInfo;

import java.util.ArrayList;

/**
 * A list of songs from the service; a tap plays the song with this list's play mode, so next and
 * previous then walk the same list.
 */
public abstract class MusicItemListFragment extends ListFragment {
    private final ArrayList<MusicItemInfo> mList = new ArrayList<MusicItemInfo>();
    private MusicListAdapter mAdapter;

    protected abstract ArrayList<MusicItemInfo> loadList();

    protected abstract int getPlayMode();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAdapter = new MusicListAdapter(getActivity(), mList, getClass().getSimpleName());
        setListAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshList();
    }

    /**
     * Reloads the list; before the view exists there is nothing to refresh, onResume loads it.
     */
    public void refreshList() {
        if (null == mAdapter) return;
        mList.clear();
        ArrayList<MusicItemInfo> list = loadList();
        if (null != list) mList.addAll(list);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        MyApplication.musicService.setCurrentPlayMode(getPlayMode());
        MyApplication.musicService.playMusic(mList.get(position));
    }
}
