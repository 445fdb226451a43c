/*
 * Shows the songs of one artist whose name arrives in the arguments Bundle. Display and
 * tap-to-play come from MusicItemListFragment; this class adds the artist filter, a back button
 * and the artist play mode.
 */
package com.priratia.sdl.music.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priratia.sdl.music.MyApplication;
import com.priratia.sdl.music.R;
import com.priratia.sdl.music.db.MusicItemInfo;
import com.priratia.sdl.music.service.MusicSharedPreferences;

import java.util.ArrayList;

/**
 * One artist's songs, shown over the pager; a tap plays with play mode 1, the back button asks
 * the activity to close it.
 */
public class ArtistMusicFragment extends MusicItemListFragment {
    private static final String ARG_ARTIST = "artist";

    public interface OnFragmentInteractionListener {
        public void onBack();
    }

    /**
     * Use this rather than the constructor: the artist has to be in the arguments so it survives
     * the fragment being recreated, and loadList reads it only from there.
     */
    public static ArtistMusicFragment newInstance(String artist) {
        ArtistMusicFragment fragment = new ArtistMusicFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ARTIST, artist);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_artist_music, container, false);
        // The host activity must implement OnFragmentInteractionListener, because the click casts
        // getActivity() to it.
        view.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnFragmentInteractionListener) getActivity()).onBack();
            }
        });
        return view;
    }

    @Override
    protected ArrayList<MusicItemInfo> loadList() {
        // getArguments() is null when the fragment was built without newInstance, and this line
        // would then throw.
        return MyApplication.musicService.getMusicListByArtist(getArguments().getString(ARG_ARTIST));
    }

    @Override
    protected int getPlayMode() {
        return MusicSharedPreferences.CURRENT_PLAY_MODE_ARTIST;
    }
}
