/*
 * Keeps one list and one adapter for the fragment's whole life. The adapter is built on mList once
 * the activity exists, and every refresh refills mList in place and then notifies the adapter.
 */
package com.priratia.sdl.music.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * A list over the music service's data, loaded again on resume and on refreshList().
 */
public abstract class ServiceListFragment<T> extends ListFragment {
    /**
     * Final because the adapter holds this exact list; it is only ever cleared and refilled, never
     * replaced.
     */
    protected final ArrayList<T> mList = new ArrayList<T>();
    private BaseAdapter mAdapter;

    protected abstract BaseAdapter createAdapter(ArrayList<T> list);

    protected abstract ArrayList<T> loadList();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAdapter = createAdapter(mList);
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
        // The list is cleared before loading, so a null from loadList leaves an empty list rather
        // than stale rows.
        mList.clear();
        ArrayList<T> list = loadList();
        if (null != list) mList.addAll(list);
        mAdapter.notifyDataSetChanged();
    }
}
