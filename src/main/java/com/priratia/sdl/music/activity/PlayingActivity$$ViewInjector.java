/*
 * Binds the views of PlayingActivity's layout to its fields and routes their clicks to its
 * onClick, through ButterKnife's Injector contract. inject looks up each id in source through the
 * finder, casts the view to the field's type and stores it on the target. For the nine clickable
 * ids it also attaches a debouncing listener that forwards the clicked view to target.onClick, so
 * that one method tells the buttons apart by view id. reset undoes the binding by nulling the same
 * seventeen fields.
 */
package com.priratia.sdl.music.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.priratia.sdl.music.R;

public class PlayingActivity$$ViewInjector<T extends PlayingActivity> implements ButterKnife.Injector<T> {
  /**
   * Every lookup is required, so a missing id or a view of the wrong type stops injection; the
   * quoted description names the field in that error. The local view is reused for each binding in
   * turn.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_music_name, "field 'mMusicName'");
    target.mMusicName = finder.castView(view, R.id.tv_music_name, "field 'mMusicName'");
    view = finder.findRequiredView(source, R.id.tv_artist_name, "field 'mArtistName'");
    target.mArtistName = finder.castView(view, R.id.tv_artist_name, "field 'mArtistName'");
    view = finder.findRequiredView(source, R.id.tv_current_time, "field 'mCurrentTime'");
    target.mCurrentTime = finder.castView(view, R.id.tv_current_time, "field 'mCurrentTime'");
    view = finder.findRequiredView(source, R.id.tv_total_time, "field 'mTotalTime'");
    target.mTotalTime = finder.castView(view, R.id.tv_total_time, "field 'mTotalTime'");
    // The description names both the field and onClick because this view receives a field binding
    // and a click listener.
    view = finder.findRequiredView(source, R.id.btn_prev, "field 'mBtnPrev' and method 'onClick'");
    target.mBtnPrev = finder.castView(view, R.id.btn_prev, "field 'mBtnPrev'");
    // target is final so the anonymous listener can capture it. DebouncingOnClickListener
    // suppresses a second click that arrives right after the first, so a quick double tap does not
    // skip two tracks.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          // Every clickable view forwards to this same method, which switches on p0's id.
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_play, "field 'mBtnPlay' and method 'onClick'");
    target.mBtnPlay = finder.castView(view, R.id.btn_play, "field 'mBtnPlay'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_next, "field 'mBtnNext' and method 'onClick'");
    target.mBtnNext = finder.castView(view, R.id.btn_next, "field 'mBtnNext'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_loop, "field 'mBtnLoop' and method 'onClick'");
    target.mBtnLoop = finder.castView(view, R.id.btn_loop, "field 'mBtnLoop'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_fav, "field 'mBtnFav' and method 'onClick'");
    target.mBtnFav = finder.castView(view, R.id.btn_fav, "field 'mBtnFav'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_back, "field 'mBtnBack' and method 'onClick'");
    target.mBtnBack = finder.castView(view, R.id.btn_back, "field 'mBtnBack'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    // The seek bar gets only a field binding; its change listener is set by the activity after
    // injection.
    view = finder.findRequiredView(source, R.id.seekBar, "field 'mSeekBar'");
    target.mSeekBar = finder.castView(view, R.id.seekBar, "field 'mSeekBar'");
    view = finder.findRequiredView(source, R.id.btn_showLrcView, "field 'mBtnShowLrcView' and method 'onClick'");
    target.mBtnShowLrcView = finder.castView(view, R.id.btn_showLrcView, "field 'mBtnShowLrcView'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rl_lrcView, "field 'mRlLrcView'");
    target.mRlLrcView = finder.castView(view, R.id.rl_lrcView, "field 'mRlLrcView'");
    view = finder.findRequiredView(source, R.id.btn_coloseLrcView, "field 'mBtnColoseLrcView' and method 'onClick'");
    target.mBtnColoseLrcView = finder.castView(view, R.id.btn_coloseLrcView, "field 'mBtnColoseLrcView'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_searchLrc, "field 'mTvSearchLrc' and method 'onClick'");
    target.mTvSearchLrc = finder.castView(view, R.id.tv_searchLrc, "field 'mTvSearchLrc'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    // The lyric view is cast to the activity's LyricView field type, so the layout must hold that
    // view class under this id.
    view = finder.findRequiredView(source, R.id.view_lrcView, "field 'mviewLrcView'");
    target.mviewLrcView = finder.castView(view, R.id.view_lrcView, "field 'mviewLrcView'");
    view = finder.findRequiredView(source, R.id.iv_playingbg, "field 'mIvPlayingbg'");
    target.mIvPlayingbg = finder.castView(view, R.id.iv_playingbg, "field 'mIvPlayingbg'");
  }

  /**
   * Clears every field that inject set so the target stops holding views. Listeners already
   * attached to those views are left in place.
   */
  @Override public void reset(T target) {
    target.mMusicName = null;
    target.mArtistName = null;
    target.mCurrentTime = null;
    target.mTotalTime = null;
    target.mBtnPrev = null;
    target.mBtnPlay = null;
    target.mBtnNext = null;
    target.mBtnLoop = null;
    target.mBtnFav = null;
    target.mBtnBack = null;
    target.mSeekBar = null;
    target.mBtnShowLrcView = null;
    target.mRlLrcView = null;
    target.mBtnColoseLrcView = null;
    target.mTvSearchLrc = null;
    target.mviewLrcView = null;
    target.mIvPlayingbg = null;
  }
}
