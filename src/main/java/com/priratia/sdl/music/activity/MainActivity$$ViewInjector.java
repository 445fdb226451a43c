/*
 * Connects MainActivity's view fields and listeners to the views found in source, and clears those
 * fields again. inject looks up each required view by id and casts it to the field's type. Clicks
 * on the tabs, the control bar and the three buttons all go to target.onClick, and page selection
 * on the pager goes to target.onPageSelected. reset sets back to null each field that inject
 * assigns. The three tab labels are looked up twice: once as single fields and once as the
 * mTabTextViews list.
 */
package com.priratia.sdl.music.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.priratia.sdl.music.R;

public class MainActivity$$ViewInjector<T extends com.priratia.sdl.music.activity.MainActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is not in source, and the description string names the
    // field and method in that error. The same pattern repeats for every lookup below.
    view = finder.findRequiredView(source, R.id.pager, "field 'mViewPager' and method 'onPageSelected'");
    // castView casts the found view to the field's declared type, here ViewPager.
    target.mViewPager = finder.castView(view, R.id.pager, "field 'mViewPager'");
    ((ViewPager) view).setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      public void onPageScrolled(int arg0, float arg1, int arg2) {
      }

      public void onPageScrollStateChanged(int arg0) {
      }

      public void onPageSelected(int arg0) {
        target.onPageSelected(arg0);
      }
    });
    view = finder.findRequiredView(source, R.id.textView_my_music, "field 'mTextViewMyMusic' and method 'onClick'");
    target.mTextViewMyMusic = finder.castView(view, R.id.textView_my_music, "field 'mTextViewMyMusic'");
    // The debouncing listener drops rapid repeated clicks, so one tap reaches target.onClick once.
    // MainActivity.onClick then tells the source views apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.textView_artist_list, "field 'mTextViewArtistList' and method 'onClick'");
    target.mTextViewArtistList = finder.castView(view, R.id.textView_artist_list, "field 'mTextViewArtistList'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.textView_my_favorite, "field 'mTextViewMyFavorite' and method 'onClick'");
    target.mTextViewMyFavorite = finder.castView(view, R.id.textView_my_favorite, "field 'mTextViewMyFavorite'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    // The fragment container gets a field but no listener; MainActivity adds the artist song list
    // into it.
    view = finder.findRequiredView(source, R.id.fragment_content, "field 'mLayoutFragment'");
    target.mLayoutFragment = finder.castView(view, R.id.fragment_content, "field 'mLayoutFragment'");
    view = finder.findRequiredView(source, R.id.tv_musicName, "field 'mMusicName'");
    target.mMusicName = finder.castView(view, R.id.tv_musicName, "field 'mMusicName'");
    view = finder.findRequiredView(source, R.id.tv_artistName, "field 'mArtistName'");
    target.mArtistName = finder.castView(view, R.id.tv_artistName, "field 'mArtistName'");
    view = finder.findRequiredView(source, R.id.btn_play, "field 'mButtonPlay' and method 'onClick'");
    target.mButtonPlay = finder.castView(view, R.id.btn_play, "field 'mButtonPlay'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_next, "field 'mButtonNext' and method 'onClick'");
    target.mButtonNext = finder.castView(view, R.id.btn_next, "field 'mButtonNext'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_prev, "field 'mButtonPrev' and method 'onClick'");
    target.mButtonPrev = finder.castView(view, R.id.btn_prev, "field 'mButtonPrev'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.control_bar, "field 'mControlBar' and method 'onClick'");
    // The control bar field is a plain View, so no cast is needed.
    target.mControlBar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    // The three mode icons are only assigned here. MainActivity shows one of them at a time, based
    // on the service's play mode.
    view = finder.findRequiredView(source, R.id.ImageView_Icon_my_music, "field 'icon_my_music'");
    target.icon_my_music = finder.castView(view, R.id.ImageView_Icon_my_music, "field 'icon_my_music'");
    view = finder.findRequiredView(source, R.id.ImageView_Icon_artist, "field 'icon_artist'");
    target.icon_artist = finder.castView(view, R.id.ImageView_Icon_artist, "field 'icon_artist'");
    view = finder.findRequiredView(source, R.id.ImageView_Icon_favorite, "field 'icon_favorite'");
    target.icon_favorite = finder.castView(view, R.id.ImageView_Icon_favorite, "field 'icon_favorite'");
    // The list order (my music, artist list, favorite) gives each label its index.
    // RESET_TABS_COLOR compares that index with the pager position, so it must match the page
    // order in SectionsPagerAdapter (0, 1, 2).
    target.mTabTextViews = ButterKnife.Finder.listOf(
        finder.<TextView>findRequiredView(source, R.id.textView_my_music, "field 'mTabTextViews'"), 
        finder.<TextView>findRequiredView(source, R.id.textView_artist_list, "field 'mTabTextViews'"), 
        finder.<TextView>findRequiredView(source, R.id.textView_my_favorite, "field 'mTabTextViews'"));
  }

  /**
   * The field set here matches the one inject assigns. After reset the target's view references
   * are null, so nothing may touch them until inject runs again.
   */
  @Override public void reset(T target) {
    target.mViewPager = null;
    target.mTextViewMyMusic = null;
    target.mTextViewArtistList = null;
    target.mTextViewMyFavorite = null;
    target.mLayoutFragment = null;
    target.mMusicName = null;
    target.mArtistName = null;
    target.mButtonPlay = null;
    target.mButtonNext = null;
    target.mButtonPrev = null;
    target.mControlBar = null;
    target.icon_my_music = null;
    target.icon_artist = null;
    target.icon_favorite = null;
    target.mTabTextViews = null;
  }
}
