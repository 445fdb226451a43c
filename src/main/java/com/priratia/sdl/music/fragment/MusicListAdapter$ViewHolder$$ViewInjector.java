/*
 * Binds the title text, heart button and icon of a music-row ViewHolder by resource id in inject,
 * and clears all three in reset.
 */
package com.priratia.sdl.music.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.priratia.sdl.music.R;

public class MusicListAdapter$ViewHolder$$ViewInjector<T extends MusicListAdapter.ViewHolder> implements ButterKnife.Injector<T> {

  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each view is looked up and then cast in turn. findRequiredView throws if the row layout
    // lacks the id, and the quoted field name appears in the error message.
    view = finder.findRequiredView(source, R.id.textView_MusicName, "field 'tvMusicName'");
    target.tvMusicName = finder.castView(view, R.id.textView_MusicName, "field 'tvMusicName'");
    view = finder.findRequiredView(source, R.id.imageButton_Heart, "field 'btnHeart'");
    target.btnHeart = finder.castView(view, R.id.imageButton_Heart, "field 'btnHeart'");
    view = finder.findRequiredView(source, R.id.ImageView_Icon, "field 'ivIcon'");
    target.ivIcon = finder.castView(view, R.id.ImageView_Icon, "field 'ivIcon'");
  }

  /**
   * Setting the fields to null drops the holder's references to the row's views.
   */
  @Override public void reset(T target) {
    target.tvMusicName = null;
    target.btnHeart = null;
    target.ivIcon = null;
  }
}
