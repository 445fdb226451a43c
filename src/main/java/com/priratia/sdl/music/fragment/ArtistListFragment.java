package com.priratia.sdl.music.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.priratia.sdl.music.MyApplication;
import com.priratia.sdl.music.db.ArtistItemInfo;

import java.util.ArrayList;

/**
 * Artists tab: one row per artist; a tap hands the artist to the activity, which opens its songs.
 */
public class ArtistListFragment extends ListFragment {
    private final ArrayList<ArtistItemInfo> mList = new ArrayList<ArtistItemInfo>();
    private ArtistListAdapter mAdapter;

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(ArtistItemInfo artist);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAdapter = new ArtistListAdapter(getActivity(), mList);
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
        mList.addAll(MyApplication.musicService.getArtistList());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ((OnFragmentInteractionListener) getActivity()).onFragmentInteraction(mList.get(position));
    }
}
