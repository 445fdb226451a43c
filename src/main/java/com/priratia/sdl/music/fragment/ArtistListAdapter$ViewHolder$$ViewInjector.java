/*
 * Fills the two view fields of an artist-row ViewHolder by resource id when ButterKnife.inject
 * runs, and nulls them again in reset.
 */
package com.priratia.sdl.music.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.priratia.sdl.music.R;

public class ArtistListAdapter$ViewHolder$$ViewInjector<T extends ArtistListAdapter.ViewHolder> implements ButterKnife.Injector<T> {

  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the layout lacks this id, and the quoted text names the field
    // in that error. castView converts the view to the field's type.
    view = finder.findRequiredView(source, R.id.textView_artistName, "field 'tvArtistName'");
    target.tvArtistName = finder.castView(view, R.id.textView_artistName, "field 'tvArtistName'");
    view = finder.findRequiredView(source, R.id.ImageView_Icon, "field 'ivIcon'");
    target.ivIcon = finder.castView(view, R.id.ImageView_Icon, "field 'ivIcon'");
  }

  @Override public void reset(T target) {
    target.tvArtistName = null;
    target.ivIcon = null;
  }
}
