/*
 * Runs the app's main screen. It holds a three-page pager of MusicListFragment, ArtistListFragment
 * and FavoriteFragment with matching tab labels, a container laid over the pager for one artist's
 * song list, and a control bar for the current track. Everything goes through the shared
 * MyApplication.musicService. onCreate goes back to BootActivity when there is no service;
 * otherwise it binds views, shows the current track and play state, and registers as a service
 * listener until onDestroy. The SDL connect listener is set only between onResume and onPause. An
 * app update check runs at start and from the menu, and the back key closes the artist list or
 * asks how to leave.
 */
package com.priratia.sdl.music.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.InjectViews;
import butterknife.OnClick;
import butterknife.OnPageChange;

import com.priratia.sdl.music.MyApplication;
import com.priratia.sdl.music.R;
import com.priratia.sdl.music.db.ArtistItemInfo;
import com.priratia.sdl.music.db.MusicItemInfo;
import com.priratia.sdl.music.fragment.ArtistListFragment;
import com.priratia.sdl.music.fragment.ArtistMusicFragment;
import com.priratia.sdl.music.fragment.FavoriteFragment;
import com.priratia.sdl.music.fragment.MusicListFragment;
import com.priratia.sdl.music.service.MusicSdlConnectListener;
import com.priratia.sdl.music.service.MusicSharedPreferences;
import com.priratia.sdl.music.service.MusicServiceListener;
import com.priratia.sdl.music.utils.MyConfirmDialog;
import com.priratia.sdl.music.utils.UpdateManager;
import com.priratia.sdl.music.utils.Utils;

import java.util.List;
import java.util.Locale;

public class MainActivity extends FragmentActivity implements ArtistListFragment.OnFragmentInteractionListener, ArtistMusicFragment.OnFragmentInteractionListener, MusicServiceListener, MusicSdlConnectListener {
    /**
     * The inner classes and the tab setter use this context for resources, toasts and dialogs.
     */
    Context mContext = this;
    @InjectView(R.id.pager)ViewPager mViewPager;
    @InjectView(R.id.textView_my_music)TextView mTextViewMyMusic;
    @InjectView(R.id.textView_artist_list)TextView mTextViewArtistList;
    @InjectView(R.id.textView_my_favorite)TextView mTextViewMyFavorite;
    @InjectView(R.id.fragment_content)FrameLayout mLayoutFragment;
    @InjectView(R.id.tv_musicName)TextView mMusicName;
    @InjectView(R.id.tv_artistName)TextView mArtistName;
    @InjectView(R.id.btn_play)ImageButton mButtonPlay;
    @InjectView(R.id.btn_next)ImageButton mButtonNext;
    @InjectView(R.id.btn_prev)ImageButton mButtonPrev;
    @InjectView(R.id.control_bar)View mControlBar;
    @InjectView(R.id.ImageView_Icon_my_music)ImageView icon_my_music;
    @InjectView(R.id.ImageView_Icon_artist)ImageView icon_artist;
    @InjectView(R.id.ImageView_Icon_favorite)ImageView icon_favorite;
    SectionsPagerAdapter mSectionsPagerAdapter;
    @InjectViews({ R.id.textView_my_music, R.id.textView_artist_list, R.id.textView_my_favorite })
    List<TextView> mTabTextViews;
    /**
     * This is set either by showFragment or by a lookup by tag in onCreate. It is cast to
     * ArtistMusicFragment before refreshList is called.
     */
    private Fragment artistMusicFragment;
    MyConfirmDialog myConfirmDialog;
    /**
     * These three are filled in only by SectionsPagerAdapter.instantiateItem. They stay null until
     * the pager has created or restored that page, which is why every use is guarded by a null
     * check.
     */
    ArtistListFragment artistListFragment;
    MusicListFragment musicListFragment;
    FavoriteFragment favoriteFragment;
    /**
     * Holds the update check that is running, so finishUpdateCheck can cancel it.
     */
    private UpdateManager mUpdateManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no service instance nothing on this screen can be shown. Control goes back to
        // BootActivity, which waits for binding and then reopens this activity.
        if(null == MyApplication.musicService){
            Utils.logi("mxmusic", "MainActivity.onCreate(), null == MyApplication.musicService.");
            Intent intent = new Intent(this, BootActivity.class);
            startActivity(intent);
            finish();
        }
        else{
            setContentView(R.layout.activity_main);
            // Injection must come after setContentView and before any use of the fields, because
            // it looks the views up in that layout.
            ButterKnife.inject(this);

            mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
            mViewPager.setAdapter(mSectionsPagerAdapter);

            // Passing 0 colors the first tab white and the other two dark gray, matching the
            // pager's starting page.
            ButterKnife.apply(mTabTextViews, RESET_TABS_COLOR, 0);

            // When the activity is recreated, the fragment manager restores an artist song list
            // that was added earlier. Looking it up by the tag used in showFragment keeps the
            // reference refreshable.
            artistMusicFragment = getSupportFragmentManager().findFragmentByTag(ArtistMusicFragment.class.getSimpleName());
            if(null == MyApplication.musicService) finish();
            else{
                // This loads the current state at once, since the listener registered next only
                // reports later changes. onScanFinish repeats these same two calls.
                onCurMusicPlayingChanged(MyApplication.musicService.getCurMusicItemInfo());
                onPlayStatusChanged(MyApplication.musicService.isPlaying());
                MyApplication.musicService.registerListener(this);
                updateCheck();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the connection already exists, no connect event will come, so onSdlConnected is
        // called directly.
        MyApplication.musicService.setMusicSdlConnectListener(this);
        if(MyApplication.musicService.checkSDLConnectStatus()) onSdlConnected();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the listener keeps a paused screen from reacting to SDL connects.
        MyApplication.musicService.setMusicSdlConnectListener(null);
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
		if(null != MyApplication.musicService){
			MyApplication.musicService.unRegisterListener(this);
		}
        // Cancels any update check or download still running, so its callbacks don't open dialogs
        // for a destroyed activity.
        finishUpdateCheck();
	}

    @OnPageChange(R.id.pager)
    public void onPageSelected(int position) {
        // The selected page becomes white and the others gray. For example, position 2 turns the
        // favorite label white and the other two labels gray.
        ButterKnife.apply(mTabTextViews, RESET_TABS_COLOR, position);
    }
    public void showFragment(String artist) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // Each call makes a new fragment for the given artist. It is added on top of the pager in
        // fragment_content, under the tag that onCreate searches for.
        artistMusicFragment = ArtistMusicFragment.newInstance(artist);
        transaction.add(R.id.fragment_content, artistMusicFragment, ArtistMusicFragment.class.getSimpleName());
        // Being on the back stack lets hideFragment and the back key remove it, and it is what
        // getBackStackEntryCount counts in onKeyDown.
        transaction.addToBackStack("artistMusicFragment");
        transaction.commit();
    }

    public void hideFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // Pops the most recent transaction, which removes the artist song list added by
        // showFragment.
        fm.popBackStack();
    }

    final ButterKnife.Setter<TextView, Integer> RESET_TABS_COLOR = new ButterKnife.Setter<TextView, Integer>() {
        @Override
        public void set(TextView view, Integer value, int index) {
            // The Integer value is unboxed and compared with the view's index in mTabTextViews.
            // Only the matching label turns white.
            if (value == index) view.setTextColor(mContext.getResources().getColor(android.R.color.white));
            else view.setTextColor(mContext.getResources().getColor(android.R.color.darker_gray));
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /* A pager adapter returning corresponding fragment for each position */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * getCount limits positions to 0 through 2, so the default branch is not reached by the
         * pager.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    fragment = new MusicListFragment();
                    break;
                case 1:
                    fragment = new ArtistListFragment();
                    break;
                case 2:
                    fragment = new FavoriteFragment();
                    break;
                default:
                    fragment = null;
            }
            return fragment;
        }

        // Keeps references to the fragments the pager creates or restores
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super.instantiateItem returns a fragment the FragmentManager already holds, such as
            // one restored after recreation, and calls getItem only when none exists. Keeping
            // references here, rather than in getItem, also covers restored pages.
            Object fragment = super.instantiateItem(container, position);

            switch (position) {
                case 0:
                    musicListFragment = (MusicListFragment) fragment;
                    break;
                case 1:
                    artistListFragment = (ArtistListFragment) fragment;
                    break;
                case 2:
                    favoriteFragment = (FavoriteFragment) fragment;
                    break;
                default:
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are upper-cased under the device's default locale.
            Locale l = Locale.getDefault();
            String title;
            switch (position) {
                case 0:
                    title = getString(R.string.title_section1).toUpperCase(l);
                    break;
                case 1:
                    title = getString(R.string.title_section2).toUpperCase(l);
                    break;
                case 2:
                    title = getString(R.string.title_section3).toUpperCase(l);
                    break;
                default:
                    title = null;
            }
            return title;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_update) {
            updateCheck();
            return true;
        }else if (id == R.id.action_quit) {
            // Ends the whole process, so nothing after this line runs.
            System.exit(0);
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick({R.id.textView_my_music,R.id.textView_artist_list,R.id.textView_my_favorite,R.id.control_bar,
            R.id.btn_next, R.id.btn_prev, R.id.btn_play})
    void onClick(View v) {
        // Tab clicks only move the pager; onPageSelected then recolors the tabs.
        switch (v.getId()) {
            case R.id.textView_my_music: mViewPager.setCurrentItem(0); break;
            case R.id.textView_artist_list: mViewPager.setCurrentItem(1); break;
            case R.id.textView_my_favorite: mViewPager.setCurrentItem(2); break;
            case R.id.control_bar:
                // The playing screen opens only when the service has a current track; otherwise a
                // long toast is shown.
                if(MyApplication.musicService.getCurMusicItemInfo() == null){
                    Toast.makeText(mContext,"没有音乐可以播放",Toast.LENGTH_LONG).show();
                }else {
                    startActivity(new Intent(this,PlayingActivity.class));
                }
                break;
            // The player buttons only tell the service what to do. The bar itself changes in
            // onCurMusicPlayingChanged and onPlayStatusChanged.
            case R.id.btn_next: MyApplication.musicService.next(); break;
            case R.id.btn_prev: MyApplication.musicService.previous(); break;
            case R.id.btn_play:MyApplication.musicService.toggleMusicPlay(); break;
        }
    }

    @Override
    public void onFragmentInteraction(ArtistItemInfo artist) {
        // Opens the chosen artist's song list over the pager.
        showFragment(artist.strGetName());
    }

    @Override
    public void onBack() {
        // The artist list is null until the pager has created it. In that case only the pop
        // happens.
        if(artistListFragment!=null) artistListFragment.onResume();
        hideFragment();
    }

    @Override
    public void onScanStart() {

    }

    @Override
    public void onScanFinish() {
        // A scan can change the current track, so the bar and play button are synced again here,
        // as in onCreate.
        onCurMusicPlayingChanged(MyApplication.musicService.getCurMusicItemInfo());
        onPlayStatusChanged(MyApplication.musicService.isPlaying());
    }

    @Override
    public void onDownLoadLrcDone(int downLoadResult, int mID) {

    }

    @Override
    public void onCurMusicPlayingChanged(MusicItemInfo musicItemInfo) {
        // A null item leaves the track text, icons and lists as they were.
        if(musicItemInfo != null){
            mMusicName.setText(musicItemInfo.getTitle());
            mArtistName.setText(musicItemInfo.getArtist());
            int playmode = MyApplication.musicService.getCurrentPlayMode();
            // Each mode shows exactly one of the three icons. The lists that get refreshed differ:
            // ARTIST mode skips the artist list and FAVORITE mode skips the music list. Any other
            // mode value updates only the two texts.
            switch (playmode) {
                case MusicSharedPreferences.CURRENT_PLAY_MODE_ALL:
                    icon_artist.setVisibility(View.GONE);
                    icon_favorite.setVisibility(View.GONE);
                    icon_my_music.setVisibility(View.VISIBLE);

                    if(artistListFragment!=null) artistListFragment.refreshList();
                    if(musicListFragment!=null) musicListFragment.refreshList();
                    if(artistMusicFragment!=null) ((ArtistMusicFragment)artistMusicFragment).refreshList();
                    if(favoriteFragment!=null) favoriteFragment.refreshList();
                    break;
                case MusicSharedPreferences.CURRENT_PLAY_MODE_ARTIST:
                    icon_my_music.setVisibility(View.GONE);
                    icon_favorite.setVisibility(View.GONE);
                    icon_artist.setVisibility(View.VISIBLE);
                    if(musicListFragment!=null) musicListFragment.refreshList();
                    if(artistMusicFragment!=null) ((ArtistMusicFragment)artistMusicFragment).refreshList();
                    if(favoriteFragment!=null) favoriteFragment.refreshList();
                    break;
                case MusicSharedPreferences.CURRENT_PLAY_MODE_FAVORITE:
                    icon_artist.setVisibility(View.GONE);
                    icon_my_music.setVisibility(View.GONE);
                    icon_favorite.setVisibility(View.VISIBLE);

                    if(artistListFragment!=null) artistListFragment.refreshList();
                    if(favoriteFragment!=null) favoriteFragment.refreshList();
                    if(artistMusicFragment!=null) ((ArtistMusicFragment)artistMusicFragment).refreshList();
                    break;
            }
        }
    }

    @Override
    public void onPlayStatusChanged(boolean isPlaying) {
        if(isPlaying){
            // The button shows the pause image while music plays and the play image otherwise.
            mButtonPlay.setImageResource(R.mipmap.nowplaying_bar_pause_n);
        }else{
            mButtonPlay.setImageResource(R.mipmap.nowplaying_bar_play_n);
        }
    }

    @Override
    public void onChangeLrc(String lrcText, MusicItemInfo musicItemInfo) {

    }

    @Override
    public void onMusicItemNotExist(MusicItemInfo musicItemInfo) {

    }

    @Override
    public void onLoopModeTypeChanged() {

    }

    @Override
    public void onSdlConnected() {

        // The SDL connection screen opens only while the app-wide flag allows it.
        if(MyApplication.show_sdl_connect_activity){
            startActivity(new Intent(this,SdlConnActivity.class));
        }
    }

    @Override
    public void onSdlDisConnected() {

    }

    public void updateCheck(){
        // Checks only this app's own package; the result arrives in MyUpdateListener. A check or
        // download still running from an earlier call is cancelled first.
        finishUpdateCheck();
        // A fresh manager is made for every check. The old one has already been cancelled and
        // reset just above.
        mUpdateManager = new UpdateManager(this);
        mUpdateManager.addPackage("com.priratia.sdl.music", null);
        mUpdateManager.startUpdateCheck(new MyUpdateListener());
    }

    public void finishUpdateCheck(){
        if (mUpdateManager != null) {
            mUpdateManager.cancel();
            mUpdateManager.reset();
        }
    }

    private class MyUpdateListener implements UpdateManager.UpdateCallback {

        @Override
        public void onVersionCheckResult(String pkgName, int result, final String Info) {
            // A forced update offers only download or exit, and an optional one offers download or
            // cancel. The same version stays silent.
            if (result == UpdateManager.UpdateCallback.VERCHECK_OK_NEED_FORCE_UPDATE
                    || result == UpdateManager.UpdateCallback.VERCHECK_OK_NEED_UPDATE) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                dialog.setTitle("发现新版本");
                dialog.setMessage(Info);
                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The download runs on mUpdateManager, so a later updateCheck or onDestroy
                        // cancels it through finishUpdateCheck.
                        mUpdateManager.startDownloadAndUpdate();
                    }
                });
                if (result == UpdateManager.UpdateCallback.VERCHECK_OK_NEED_FORCE_UPDATE) {
                    dialog.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            System.exit(0);
                            finish();
                        }
                    });
                } else if (result == UpdateManager.UpdateCallback.VERCHECK_OK_NEED_UPDATE) {
                    dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                }
                Dialog alertDialog = dialog.create();
                alertDialog.show();
            } else if (result != UpdateManager.UpdateCallback.VERCHECK_OK_SAME_VERSION) {
                Toast.makeText(mContext, "获取版本信息失败", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onUpdateResult(String s, int i) {
            // Only a download error is reported to the user; other results are ignored here.
            if(i == UpdateManager.UpdateCallback.UPD_DOWNLOAD_ERROR){
                Toast.makeText(mContext, "下载安装包失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    // Back key asks whether to go to the home screen or quit
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // An open artist song list closes first, as its own back button does.
            if(getSupportFragmentManager().getBackStackEntryCount() > 0){
                onBack();
                return true;
            }
            // The first button goes to the home screen and leaves the app running. The second ends
            // the process.
            myConfirmDialog = new MyConfirmDialog(this, "提示", "退出旅鸟音乐吗？", "返回到桌面", "退出", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    // FLAG_ACTIVITY_NEW_TASK starts the home screen in its own task rather than in
                    // this app's task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(intent);
                    myConfirmDialog.dismiss();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    System.exit(0);
                    myConfirmDialog.dismiss();
                    finish();
                }
            });

            myConfirmDialog.show();
            // super.onKeyDown is not called, so the back key itself does not finish the activity;
            // only the dialog's buttons decide.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
