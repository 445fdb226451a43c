/*
 * Drives the playing screen's lyric features on one 600,000-byte song: local lyrics following
 * playback, a rescan that removes the song, downloads from the first and second web service, the
 * two result dialogs, and the network and empty-title guards. setUp builds AppHost, and
 * openPlayingScreen builds PlayingActivity from the Intent that the control bar started. search
 * and awaitResult wrap the dialog flow.
 */
package com.priratia.sdl.music.activity;

import static com.priratia.sdl.music.AppHost.click;
import static com.priratia.sdl.music.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.priratia.sdl.music.AppHost;
import com.priratia.sdl.music.MyApplication;
import com.priratia.sdl.music.R;
import com.priratia.sdl.music.lrc.LyricManager;
import com.priratia.sdl.music.utils.FileManager;
import com.priratia.sdl.music.utils.MyAlertDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LyricsTest {
    /**
     * Two lines, at 0 and 10 s, so 11 s of playback must land on the second.
     */
    private static final String LRC = "[00:00.00]line one\n[00:10.00]line two\n";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AppHost host;
    private ActivityController<PlayingActivity> screen;
    private PlayingActivity playing;

    @Before
    public void setUp() throws Exception {
        // The song is written before AppHost, so the constructor's walk gives it a 37.5 s duration
        // and the provider lists it; the ID3 tag supplies title and artist.
        AppHost.song(folder.getRoot(), "Blue-Sky.mp3", "Blue Sky", "Anna", 600000);
        host = new AppHost(folder.getRoot());
    }

    private void openPlayingScreen() {
        MainActivity main = host.start();
        // Tapping the control bar only records the Intent; the activity is built from it below.
        main.mControlBar.performClick();
        idle();
        screen = Robolectric.buildActivity(PlayingActivity.class, AppHost.next(main)).setup();
        playing = screen.get();
    }

    private void search(String title) {
        // The search link is only reachable after the lyric panel is opened, hence this click and
        // the visibility check.
        click(playing.mBtnShowLrcView);
        assertEquals(View.VISIBLE, playing.mTvSearchLrc.getVisibility());
        // This click creates dowloadLrcSetDialog, whose title field and OK button are used next.
        click(playing.mTvSearchLrc);
        ((EditText) playing.dowloadLrcSetDialog.findViewById(R.id.et_title)).setText(title);
        click(playing.dowloadLrcSetDialog.findViewById(R.id.common_ok));
    }

    private void awaitResult() {
        // The link turns enabled again when a search ends, whichever way it ended.
        AppHost.idleUntil(() -> playing.mTvSearchLrc.isEnabled());
    }

    @Test
    public void aLocalLyricFollowsPlayback() throws Exception {
        // The file is named after the song file, Blue-Sky, not its tag title, and exists before
        // the screen opens.
        Files.write(new File(FileManager.getLrcFolderPath(), "Blue-Sky.lrc").toPath(), LRC.getBytes(StandardCharsets.UTF_8));
        openPlayingScreen();
        click(playing.mBtnShowLrcView);
        assertEquals(View.VISIBLE, playing.mviewLrcView.getVisibility());
        assertEquals(View.GONE, playing.mTvSearchLrc.getVisibility());
        assertTrue(MyApplication.musicService.isShowLrc());

        click(playing.mBtnPlay);
        // Eleven seconds of looper time pass the 10 s tag, and by strict less-than the current
        // line becomes index 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("line two", LyricManager.getInstance().getCurLrc());

        click(playing.mBtnColoseLrcView);
        assertFalse(MyApplication.musicService.isShowLrc());
        assertEquals(View.GONE, playing.mRlLrcView.getVisibility());
    }

    @Test
    public void theScreenKeepsItsSongWhenARescanFindsItGone() throws Exception {
        openPlayingScreen();
        click(playing.mBtnShowLrcView);
        // The screen is paused, the file deleted and a rescan run, so on resume the service has no
        // current song and the screen must still show its own.
        screen.pause();
        assertTrue(folder.getRoot().listFiles()[0].delete());
        MyApplication.musicService.scan(false);
        AppHost.idleUntil(() -> !MyApplication.musicService.bIsScanDoing());
        assertNull(MyApplication.musicService.getCurMusicItemInfo());
        screen.resume();
        assertEquals("Blue Sky", playing.mMusicName.getText().toString());
        assertEquals(View.VISIBLE, playing.mTvSearchLrc.getVisibility());
    }

    @Test
    public void aLyricIsDownloadedFromTheFirstService() throws Exception {
        // Only the first service knows this title.
        host.web.addBaiduLyric("Blue Sky live", LRC.getBytes(StandardCharsets.UTF_8));
        openPlayingScreen();
        search("Blue Sky live");
        awaitResult();
        // The saved file is named after the song's title, not the search text.
        assertTrue(new File(FileManager.getLrcFolderPath(), "Blue Sky.lrc").exists());
        assertEquals(View.VISIBLE, playing.mviewLrcView.getVisibility());
        assertTrue(LyricManager.getInstance().isBlLrc());
    }

    @Test
    public void theSecondServiceIsAskedWhenTheFirstFindsNone() throws Exception {
        // Only the second service has this title, so the first must report none before the second
        // is asked.
        host.web.addGecimeLyric("Blue Sky", "[00:00.00]第一行\n".getBytes(StandardCharsets.UTF_8));
        openPlayingScreen();
        search("Blue Sky");
        awaitResult();
        assertEquals(View.VISIBLE, playing.mviewLrcView.getVisibility());
        // Entry 0 shows the downloaded file was parsed with its UTF-8 text intact.
        assertEquals("第一行", LyricManager.getInstance().getLrcMap().get(0).lrc);
    }

    @Test
    public void notFoundAndFailureShowTheirDialogs() throws Exception {
        openPlayingScreen();
        search("Nothing");
        awaitResult();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MyAlertDialog);
        assertEquals("歌词没找到", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        click(dialog.findViewById(R.id.common_ok));

        // With the server stopped, requests fail outright instead of finding nothing, which brings
        // up the other dialog title.
        host.web.stop();
        search("Blue Sky");
        awaitResult();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("歌词下载失败", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        // After a failure, the link text is back to its idle value.
        assertEquals("点击搜索歌词", playing.mTvSearchLrc.getText().toString());
    }

    @Test
    public void noNetworkOrAnEmptyTitleStopsTheSearch() throws Exception {
        openPlayingScreen();
        click(playing.mBtnShowLrcView);
        ConnectivityManager network = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = network.getActiveNetworkInfo();
        // A null active network is what Utils.getNetState reads as offline, so the tap only shows
        // a toast and no dialog is ever created.
        shadowOf(network).setActiveNetworkInfo(null);
        click(playing.mTvSearchLrc);
        assertEquals("网络未连接或连接超时，请检查后重试！", ShadowToast.getTextOfLatestToast());
        assertNull(playing.dowloadLrcSetDialog);

        shadowOf(network).setActiveNetworkInfo(connected);
        // With the network back, an empty title is refused by a toast while the dialog stays open.
        search("");
        assertEquals("歌曲名不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(playing.dowloadLrcSetDialog.isShowing());
        // Cancel must re-enable the link and restore its idle text, as a finished search does.
        click(playing.dowloadLrcSetDialog.findViewById(R.id.cancelButton));
        assertTrue(playing.mTvSearchLrc.isEnabled());
        assertEquals("点击搜索歌词", playing.mTvSearchLrc.getText().toString());
    }
}
