/*
 * Shows the now-playing screen for the track held by the shared MusicService in MyApplication, and
 * mirrors its state in the views. onCreate binds views, wires the seek bar and sizes the lyric
 * text. onResume re-reads the track, registers for service callbacks and starts a 200 ms progress
 * loop while music plays, and onPause undoes all three. Service callbacks then update the title,
 * play and loop icons and the scrolling lyrics. Lyrics come from the first existing .lrc file
 * among names derived from the track's data path plus "<title>.lrc"; when none exists, a search
 * panel lets the user download them.
 */
package com.priratia.sdl.music.activity;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.priratia.sdl.music.MyApplication;
import com.priratia.sdl.music.R;
import com.priratia.sdl.music.db.MusicItemInfo;
import com.priratia.sdl.music.lrc.LyricManager;
import com.priratia.sdl.music.lrc.LyricView;
import com.priratia.sdl.music.service.MusicSdlConnectListener;
import com.priratia.sdl.music.service.MusicService;
import com.priratia.sdl.music.service.MusicServiceListener;
import com.priratia.sdl.music.service.MusicSharedPreferences;
import com.priratia.sdl.music.utils.DowloadLrcSetDialog;
import com.priratia.sdl.music.utils.FileManager;
import com.priratia.sdl.music.utils.MyAlertDialog;
import com.priratia.sdl.music.utils.Utils;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class PlayingActivity extends FragmentActivity implements MusicServiceListener, MusicSdlConnectListener {
    /**
     * Track whose title, artist, data path and ID drive the lyric lookup, the download request and
     * the result matching. It is only replaced by a non-null track from the service.
     */
    private MusicItemInfo item;
    private int INTERVAL = 45;//歌词每行的间隔
    /**
     * Mirrors the service's show-lyrics setting; updateMusicInfo reads it to decide whether to
     * refresh the lyric panel on a track change.
     */
    boolean isShowLrc = false;
    DowloadLrcSetDialog dowloadLrcSetDialog;
    @InjectView(R.id.tv_music_name)
    TextView mMusicName;
    @InjectView(R.id.tv_artist_name)
    TextView mArtistName;
    @InjectView(R.id.tv_current_time)
    TextView mCurrentTime;
    @InjectView(R.id.tv_total_time)
    TextView mTotalTime;
    @InjectView(R.id.btn_prev)
    ImageButton mBtnPrev;
    @InjectView(R.id.btn_play)
    ImageButton mBtnPlay;
    @InjectView(R.id.btn_next)
    ImageButton mBtnNext;
    @InjectView(R.id.btn_loop)
    ImageButton mBtnLoop;
    @InjectView(R.id.btn_fav)
    ImageButton mBtnFav;
    @InjectView(R.id.btn_back)
    ImageButton mBtnBack;
    @InjectView(R.id.seekBar)
    SeekBar mSeekBar;
    @InjectView(R.id.btn_showLrcView)
    ImageButton mBtnShowLrcView;
    @InjectView(R.id.rl_lrcView)
    RelativeLayout mRlLrcView;
    @InjectView(R.id.btn_coloseLrcView)
    ImageButton mBtnColoseLrcView;
    @InjectView(R.id.tv_searchLrc)
    TextView mTvSearchLrc;
    @InjectView(R.id.view_lrcView)
    LyricView mviewLrcView;
    @InjectView(R.id.iv_playingbg)
    ImageView mIvPlayingbg;
    /**
     * Size in sp, converted in onCreate: for example 16 at a scaledDensity of 2.0 gives a
     * pixelSize of 32.
     */
    int scaledPixelSize = 16;
    int pixelSize = 0;//歌词字体的像素大小

    ConnectivityManager mConnectivityManager;
    /**
     * Created during construction on the main thread, so every runnable posted here can touch
     * views.
     */
    private Handler mHandler = new Handler();

    /**
     * Removing itself first keeps only one pending copy even when onResume, onPlayStatusChanged
     * and onStopTrackingTouch all post it. It then reschedules itself every 200 ms until something
     * removes it.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(this);
            updateProgressBar();
            mHandler.postDelayed(this, 200);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every later method dereferences the service, so the screen closes at once if it is
        // absent.
        if (null == MyApplication.musicService) {
            Utils.logi("mxmusic", "PlayingActivity.onCreate(), null == MyApplication.musicService.");
            finish();
            return;
        }

        setContentView(R.layout.activity_playing);
        // Must follow setContentView so the ids exist; mSeekBar is used on the next line.
        ButterKnife.inject(this);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // setProgress from updateProgressBar reports fromUser as false, so only drags land
                // here. While dragging, updateProgressBar reads the thumb, so the time label
                // follows the finger.
                if (fromUser) {
                    updateProgressBar();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the loop and makes updateProgressBar and onChangeLrc leave the thumb
                // alone.
                m_bIsStartTrackingTouch = true;
                mHandler.removeCallbacks(mRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                m_bIsStartTrackingTouch = false;
                // Progress is in milliseconds because updateProgressBar sets max to the duration.
                // The loop restarts only while playing; when paused, the label already shows the
                // dragged time.
                MyApplication.musicService.seekTo(seekBar.getProgress());
                if (MyApplication.musicService.isPlaying()) {
                    mHandler.post(mRunnable);
                }
            }
        });
        mConnectivityManager = (ConnectivityManager) getSystemService(
                CONNECTIVITY_SERVICE);
        item = MyApplication.musicService.getCurMusicItemInfo();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        pixelSize = (int) (scaledPixelSize * dm.scaledDensity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume because the track may have changed while this screen was hidden.
        // Without a current track the previous one stays, as in updateMusicInfo.
        if (null != MyApplication.musicService.getCurMusicItemInfo()) {
            item = MyApplication.musicService.getCurMusicItemInfo();
        }
        initViews();
        // Paired with unRegisterListener in onPause, so callbacks only reach a visible screen.
        MyApplication.musicService.registerListener(this);
        if (MyApplication.musicService.isPlaying()) {
            mHandler.post(mRunnable);
        } else {
            // Paused: the loop does not run, so the seek bar and times are set once here.
            updateProgressBar();
        }

        // Setting the listener and then checking the status also catches a connection made before
        // this screen resumed.
        MyApplication.musicService.setMusicSdlConnectListener(this);
        if (MyApplication.musicService.checkSDLConnectStatus()) {
            onSdlConnected();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyApplication.musicService.unRegisterListener(this);
        mHandler.removeCallbacks(mRunnable);
        MyApplication.musicService.setMusicSdlConnectListener(null);
    }

    /**
     * While paused, with lyrics enabled and none loaded in LyricManager, asks the service to read
     * the current track's lyric file. It then applies the track, play state and lyric panel from
     * the service.
     */
    private void initViews() {
        updateLoopMode(MyApplication.musicService.getLoopMode());

        if (MyApplication.musicService.isPlaying() == false) {
            if (LyricManager.getInstance().isBlLrc() == false &&
                    MyApplication.musicService.isShowLrc() &&
                    null != MyApplication.musicService.getCurMusicItemInfo()) {
                String lrcFileName = MyApplication.musicService.getCurMusicItemInfo().getTitle() + ".lrc";
                // Names derived from the data path come first. The title name is appended last, so
                // it is both the final candidate and the fallback below.
                ArrayList<String> paths = FileManager.makeLRCNameByDataPath(
                        MyApplication.musicService.getCurMusicItemInfo().getData());
                paths.add(lrcFileName);
                boolean called_readline = false;
                // The first name with an existing file wins.
                for (int i = 0; i < paths.size(); ++i) {
                    if (FileManager.isHasLrc(paths.get(i))) {
                        String lrcPath = FileManager.getLrcFolderPath()
                                + "/" + paths.get(i);
                        MyApplication.musicService.readLrcLine(lrcPath);
                        called_readline = true;
                        break;
                    }
                }

                if (called_readline == false) {//查找失败后传歌曲名歌词路径
                    String lrcPath = FileManager.getLrcFolderPath()
                            + "/" + paths.get(paths.size() - 1);
                    MyApplication.musicService.readLrcLine(lrcPath);
                }
            }
        }

        updateMusicInfo(MyApplication.musicService.getCurMusicItemInfo());
        updatePlayStatus(MyApplication.musicService.isPlaying());
        updateLrcView();
    }

    /**
     * A null track leaves the previous item and views unchanged. loadLrc refreshes the lyric view
     * and resets its scroll before the visible panel is switched between lyrics and search.
     */
    private void updateMusicInfo(MusicItemInfo item) {
        if (item != null) {
            this.item = item;// 更换歌曲时重新赋值
            loadLrc();
            if (isShowLrc) {
                if (LyricManager.getInstance().isBlLrc()) {
                    showLrcView();
                } else {
                    showSearchLrcView();
                }
            }
            mMusicName.setText(item.getTitle());
            mArtistName.setText(item.getArtist());
            // The favourite icon is set only here, so it changes only when the service reports a
            // track.
            if (item.getFavorite()) {
                mBtnFav.setImageResource(R.mipmap.tool_favorite_n);
            } else {
                mBtnFav.setImageResource(R.mipmap.tool_unfavorite_n);
            }
        }
    }

    private void updatePlayStatus(boolean isPlaying) {
        mBtnPlay.setImageResource(isPlaying ? R.mipmap.nowplaying_pause_n : R.mipmap.nowplaying_play_n);
    }

    /**
     * Any other mode value leaves the icon as it was.
     */
    private void updateLoopMode(int mode) {
        switch (mode) {
            case MusicSharedPreferences.LOOP_MODE_TYPE_ALL_LOOP:
                mBtnLoop.setImageResource(R.mipmap.tool_repeat_all_n);
                break;
            case MusicSharedPreferences.LOOP_MODE_TYPE_SINGLE_LOOP:
                mBtnLoop.setImageResource(R.mipmap.tool_repeat_current_n);
                break;
            case MusicSharedPreferences.LOOP_MODE_TYPE_RANDOM:
                mBtnLoop.setImageResource(R.mipmap.tool_repeat_shuffle_n);
                break;
        }
    }

    private boolean m_bIsStartTrackingTouch = false;

    /**
     * Formats milliseconds as m:ss. For example, 185000 gives toMinutes 3 and toSeconds 185 - 180
     * = 5, shown as "3:05". A value of zero or less shows "00:00". While the user drags, the time
     * comes from the thumb and the bar itself is left alone.
     */
    private void updateProgressBar() {
        int duration = MyApplication.musicService.getDuration();
        int current = 0;
        if (m_bIsStartTrackingTouch) {
            if (null != mSeekBar) {
                current = mSeekBar.getProgress();
            }
        } else {
            current = MyApplication.musicService.getCurrentPosition();
        }

        if (duration > 0) {
            mTotalTime.setText(String.format(
                    "%d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(duration),
                    TimeUnit.MILLISECONDS.toSeconds(duration) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
            ));
        } else {
            mTotalTime.setText("00:00");
        }

        if (current > 0) {
            mCurrentTime.setText(String.format(
                    "%d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(current),
                    TimeUnit.MILLISECONDS.toSeconds(current) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(current))
            ));
        } else {
            mCurrentTime.setText("00:00");
        }

        if (false == m_bIsStartTrackingTouch) {
            // The max is set before the progress so that the new position is not clamped to the
            // previous track's duration.
            mSeekBar.setMax(duration);
            mSeekBar.setProgress(current);
        }
    }

    /**
     * Only checks whether a lyric file exists; showLrcView does the reading. When lyrics are off,
     * it hides the panel and clears the service's current lyric text.
     */
    private void updateLrcView() {
        if (MyApplication.musicService.isShowLrc()) {
            isShowLrc = true;
            String lrcFileName = item.getTitle() + ".lrc";
            ArrayList<String> paths = FileManager.makeLRCNameByDataPath(
                    item.getData());

            paths.add(lrcFileName);
            boolean bFindLrc = false;
            for (int i = 0; i < paths.size(); ++i) {
                if (FileManager.isHasLrc(paths.get(i))) {
                    bFindLrc = true;
                    break;
                }
            }

            if (bFindLrc) {
                showLrcView();
            } else {
                showSearchLrcView();
            }
        } else {
            isShowLrc = false;
            mRlLrcView.setVisibility(View.GONE);
            mBtnShowLrcView.setVisibility(View.VISIBLE);
            MyApplication.musicService.changeLrc("");
        }
    }

    @Override
    public void onScanStart() {

    }

    @Override
    public void onScanFinish() {

    }

    @Override
    public void onCurMusicPlayingChanged(MusicItemInfo musicItemInfo) {
        updateMusicInfo(musicItemInfo);
    }

    @Override
    public void onPlayStatusChanged(boolean isPlaying) {
        updatePlayStatus(isPlaying);
        // Decides from the service's current state rather than the argument. Repeated posts do not
        // stack because mRunnable removes itself before rescheduling.
        if (MyApplication.musicService.isPlaying()) {
            mHandler.post(mRunnable);
        } else {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    @Override
    public void onDownLoadLrcDone(int downLoadResult, int mID) {
        // Results for a track that is no longer current are dropped. A failure or not-found result
        // shows a dialog, a success loads and shows the new lyrics, and other codes do nothing.
        if (item.getID() == mID) {
            switch (downLoadResult) {
                case MusicService.DOWNLOADLRC_FAIL:
                    mTvSearchLrc.setText("点击搜索歌词");
                    MyAlertDialog myAlertDialog = new MyAlertDialog(this,
                            "歌词下载失败", getResources().getString(R.string.downloadlrc_tip));
                    myAlertDialog.show();
                    // Re-enables the search text that onClickOk disabled during the download.
                    mTvSearchLrc.setEnabled(true);
                    break;
                case MusicService.DOWNLOADLRC_SUCCESS:
                    // Loads LyricManager's current map into the view, then swaps the search prompt
                    // for the lyric view.
                    loadLrc();
                    showLrcView();
                    mTvSearchLrc.setEnabled(true);
                    break;
                case MusicService.DOWNLOADLRC_NOTFOUND:
                    mTvSearchLrc.setText("点击搜索歌词");
                    MyAlertDialog myAlertDialog2 = new MyAlertDialog(this,
                            "歌词没找到", getResources().getString(R.string.downloadlrc_tip));
                    myAlertDialog2.show();
                    mTvSearchLrc.setEnabled(true);
                    break;
            }
        }
    }

    @Override
    public void onChangeLrc(String lrcText, MusicItemInfo musicItemInfo) {
        // Each lyric change scrolls the view up by SpeedLrc, highlights the line for the current
        // position and keeps the seek bar in step unless the user is dragging. The redraw is
        // posted to the main-thread handler.
        mviewLrcView.setOffsetY(mviewLrcView.getOffsetY() - mviewLrcView.SpeedLrc());
        mviewLrcView.SelectIndex(MyApplication.musicService.getCurrentPosition());
        if (m_bIsStartTrackingTouch == false) {
            mSeekBar.setProgress(MyApplication.musicService.getCurrentPosition());
        }
        mHandler.post(mUpdateResults);
    }

    @Override
    public void onMusicItemNotExist(MusicItemInfo musicItemInfo) {

    }

    @Override
    public void onLoopModeTypeChanged() {
        updateLoopMode(MyApplication.musicService.getLoopMode());
    }


    Runnable mUpdateResults = new Runnable() {

        public void run() {

            mviewLrcView.invalidate();// 更新视图

        }

    };

    @Override
    public void onSdlConnected() {
        // Opens the connection screen only while the application flag asks for it.
        if (MyApplication.show_sdl_connect_activity) {
            startActivity(new Intent(PlayingActivity.this, SdlConnActivity.class));
        }
    }

    @Override
    public void onSdlDisConnected() {

    }

    @OnClick({R.id.btn_next, R.id.btn_prev, R.id.btn_play, R.id.btn_back,
            R.id.btn_loop, R.id.btn_fav, R.id.btn_showLrcView, R.id.btn_coloseLrcView, R.id.tv_searchLrc})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_prev:
                MyApplication.musicService.previous();
                break;
            case R.id.btn_next:
                MyApplication.musicService.next();
                break;
            case R.id.btn_loop:
                // toggleLoopMode returns the new mode, so the icon updates at once.
                updateLoopMode(MyApplication.musicService.toggleLoopMode());
                break;
            case R.id.btn_fav:
                // The icon is not changed here; it follows the next updateMusicInfo.
                MyApplication.musicService.toggleCurrentMusicFavorite();
                break;
            case R.id.btn_play:
                MyApplication.musicService.toggleMusicPlay();
                // The state is read after toggling, so false means playback was just paused. The
                // current line is then recentred: with a word size of 32 at index 5, the offset is
                // 220 - 5 * (32 + 45 - 1) = -160.
                if (MyApplication.musicService.isPlaying() == false) {
                    mviewLrcView.setOffsetY(220 - mviewLrcView.SelectIndex(MyApplication.musicService.getCurrentPosition()) * (mviewLrcView.getSIZEWORD() + INTERVAL - 1));
                }
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_showLrcView:
                // Uses the same existence check as updateLrcView, after storing the setting in the
                // service.
                MyApplication.musicService.setShowLrc();
                isShowLrc = true;
                String lrcFileName = item.getTitle() + ".lrc";
                ArrayList<String> paths = FileManager.makeLRCNameByDataPath(
                        item.getData());

                paths.add(lrcFileName);
                boolean bFindLrc = false;
                for (int i = 0; i < paths.size(); ++i) {
                    if (FileManager.isHasLrc(paths.get(i))) {
                        bFindLrc = true;
                        break;
                    }
                }

                if (bFindLrc) {
                    showLrcView();
                } else {
                    showSearchLrcView();
                }
                break;
            case R.id.btn_coloseLrcView:
                MyApplication.musicService.setHideLrc();
                isShowLrc = false;
                mRlLrcView.setVisibility(View.GONE);
                mBtnShowLrcView.setVisibility(View.VISIBLE);
                // Restores the background that showLrcView and showSearchLrcView hide.
                mIvPlayingbg.setVisibility(View.VISIBLE);
                MyApplication.musicService.changeLrc("");
                break;
            case R.id.tv_searchLrc:
                // Opens the search dialog only with a network connection; otherwise it shows a
                // toast and does nothing more.
                if (Utils.getNetState(mConnectivityManager)) {
                    dowloadLrcSetDialog = new DowloadLrcSetDialog(PlayingActivity.this,
                            item.getTitle(), item.getArtist(),
                            new DowloadLrcSetDialog.OkClickListener() {
                                @Override
                                public void onClickOk(String title, String artist) {
                                    // This local item shadows the field. It carries the original
                                    // title and ID, so onDownLoadLrcDone can match the result to
                                    // the current track, and it carries the edited title as the
                                    // rename title for the search. An empty title only shows a
                                    // toast and keeps the dialog open.
                                    MusicItemInfo item = new MusicItemInfo();
                                    if (title.length() == 0) {
                                        Toast.makeText(PlayingActivity.this, "歌曲名不能为空", Toast.LENGTH_LONG).show();
                                    } else {
                                        mTvSearchLrc.setEnabled(false);
                                        mTvSearchLrc.setText("歌词下载中.....");
                                        item.setTitle(PlayingActivity.this.item.getTitle());
                                        item.setArtist(artist);
                                        item.setID(PlayingActivity.this.item.getID());
                                        item.setmRenameTitle(title);
                                        //歌曲名称改了要重新搜索
                                        MyApplication.musicService.downloadLrc(item);
                                        dowloadLrcSetDialog.dismiss();
                                    }
                                }
                            });
                    dowloadLrcSetDialog.show();
                } else {
                    Toast.makeText(PlayingActivity.this, "网络未连接或连接超时，请检查后重试！", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Copies LyricManager's loaded flag and line map into the view at the configured size and
     * scrolls back to the top.
     */
    private void searchLrc() {
        mviewLrcView.setBlLrc(LyricManager.getInstance().isBlLrc());
        mviewLrcView.setLrcmap(LyricManager.getInstance().getLrcMap());
        mviewLrcView.SetTextSize(pixelSize);
        mviewLrcView.setOffsetY(0);
    }

    private void loadLrc() {
        searchLrc();
        mviewLrcView.SetTextSize(pixelSize);
    }

    /**
     * Resolves the lyric path like initViews, but reads and reloads only when it differs from
     * LyricManager's current path. Reopening the same file therefore keeps the scroll position. It
     * then shows the lyric view in place of the search prompt and background.
     */
    private void showLrcView() {
        String currentLrcPath = LyricManager.getInstance().getCurrentLrcPath();
        ArrayList<String> paths = FileManager.makeLRCNameByDataPath(
                item.getData());

        paths.add(item.getTitle() + ".lrc");

        boolean called_readline = false;
        for (int i = 0; i < paths.size(); ++i) {
            if (FileManager.isHasLrc(paths.get(i))) {
                String lrcPath = FileManager.getLrcFolderPath()
                        + "/" + paths.get(i);
                if (currentLrcPath.equals(lrcPath) == false) {
                    MyApplication.musicService.readLrcLine(lrcPath);
                    loadLrc();
                }
                called_readline = true;
                break;
            }
        }

        if (called_readline == false) {//查找失败后传歌曲名歌词路径
            String lrcPath = FileManager.getLrcFolderPath()
                    + "/" + paths.get(paths.size() - 1);
            if (currentLrcPath.equals(lrcPath) == false) {
                MyApplication.musicService.readLrcLine(lrcPath);
                loadLrc();
            }
        }

        mRlLrcView.setVisibility(View.VISIBLE);
        mBtnShowLrcView.setVisibility(View.GONE);
        mTvSearchLrc.setVisibility(View.GONE);
        mviewLrcView.setVisibility(View.VISIBLE);
        mIvPlayingbg.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the lyric panel with an enabled search prompt instead of lyrics, and hides the
     * background as showLrcView does.
     */
    private void showSearchLrcView() {
        mRlLrcView.setVisibility(View.VISIBLE);
        mBtnShowLrcView.setVisibility(View.GONE);
        mTvSearchLrc.setVisibility(View.VISIBLE);
        mTvSearchLrc.setText("点击搜索歌词");
        mTvSearchLrc.setEnabled(true);
        mviewLrcView.setVisibility(View.GONE);
        mIvPlayingbg.setVisibility(View.INVISIBLE);
    }

}
