/*
 * Lists artists from the music service inside ServiceListFragment's load and refresh cycle. On a
 * tap, it hands the chosen artist to the host activity through OnFragmentInteractionListener.
 */
package com.priratia.sdl.music.fragment;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.priratia.sdl.music.MyApplication;
import com.priratia.sdl.music.db.ArtistItemInfo;

import java.util.ArrayList;

/**
 * Artists tab: one row per artist; a tap hands the artist to the activity, which opens its songs.
 */
public class ArtistListFragment extends ServiceListFragment<ArtistItemInfo> {

    /**
     * The host activity must implement this interface; onListItemClick casts getActivity() to it
     * and throws ClassCastException otherwise.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(ArtistItemInfo artist);
    }

    @Override
    protected BaseAdapter createAdapter(ArrayList<ArtistItemInfo> list) {
        return new ArtistListAdapter(getActivity(), list);
    }

    @Override
    protected ArrayList<ArtistItemInfo> loadList() {
        return MyApplication.musicService.getArtistList();
    }

    /**
     * position indexes mList directly, which matches the rows because the adapter was built on
     * that same list.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ((OnFragmentInteractionListener) getActivity()).onFragmentInteraction(mList.get(position));
    }
}
