/*
 * Checks the full-screen player opened from the main control bar for a single 200-second song. It
 * covers the labels, the clock moving as looper time advances, seeking through the seek bar's own
 * listener, the loop button cycling its mode and icon, and the favourite button. The activity is
 * built from the intent the main screen started, so it gets the same extras. A second
 * PlayingActivity built without an intent shows that the player reads its state back from the
 * service.
 */
package com.priratia.sdl.music.activity;

import static com.priratia.sdl.music.AppHost.click;
import static com.priratia.sdl.music.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.priratia.sdl.music.AppHost;
import com.priratia.sdl.music.MyApplication;
import com.priratia.sdl.music.R;
import com.priratia.sdl.music.service.MusicService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayingScreenTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Returns the resource id the button's drawable was created from, so icon checks compare
     * mipmap ids rather than bitmaps.
     */
    private static int icon(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playingScreenShowsTheSongAndItsControlsWork() throws Exception {
        AppHost.song(folder.getRoot(), "a.mp3", "A1", "Anna", 3200000); // 200 s
        MainActivity main = new AppHost(folder.getRoot()).start();
        MusicService service = MyApplication.musicService;
        click(main.mButtonPlay);
        click(main.mControlBar);
        PlayingActivity playing = Robolectric.buildActivity(PlayingActivity.class, AppHost.next(main)).setup().get();
        // Advances main-looper time by 65.5 s so the progress updater has run; the elapsed label
        // shows whole seconds, giving 1:05, and 200 s total shows as 3:20.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(65500));

        assertEquals("A1", playing.mMusicName.getText().toString());
        assertEquals("Anna", playing.mArtistName.getText().toString());
        assertEquals("3:20", playing.mTotalTime.getText().toString());
        assertEquals("1:05", playing.mCurrentTime.getText().toString());

        // The listener is called directly around setProgress to act like a user drag. Progress is
        // in milliseconds (the max is 200000), so 125000 is 2:05, and the service position must
        // land within 500 ms of it.
        SeekBar.OnSeekBarChangeListener seek = shadowOf(playing.mSeekBar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(playing.mSeekBar);
        playing.mSeekBar.setProgress(125000);
        seek.onStopTrackingTouch(playing.mSeekBar);
        idle();
        assertEquals(125000, service.getCurrentPosition(), 500);

        // Loop mode starts at 0 with the repeat-all icon; clicks move it to 1 (repeat current),
        // then to the shuffle icon, then back to 0.
        assertEquals(R.mipmap.tool_repeat_all_n, icon(playing.mBtnLoop));
        click(playing.mBtnLoop);
        assertEquals(1, service.getLoopMode());
        assertEquals(R.mipmap.tool_repeat_current_n, icon(playing.mBtnLoop));
        click(playing.mBtnLoop);
        assertEquals(R.mipmap.tool_repeat_shuffle_n, icon(playing.mBtnLoop));
        click(playing.mBtnLoop);
        assertEquals(0, service.getLoopMode());

        // Favouriting from this screen marks the current song, switches the icon and adds exactly
        // one entry to the service's favourites.
        click(playing.mBtnFav);
        assertTrue(service.getCurMusicItemInfo().getFavorite());
        assertEquals(R.mipmap.tool_favorite_n, icon(playing.mBtnFav));
        assertEquals(1, service.getFavoriteMusicList().size());

        click(playing.mBtnPlay); // paused at 2:05
        // The back button finishes the activity, and playback stays paused in the service at 2:05.
        click(playing.mBtnBack);
        assertTrue(playing.isFinishing());

        // Built without an intent, the new screen takes its max, elapsed and total times from the
        // service's paused song.
        playing = Robolectric.buildActivity(PlayingActivity.class).setup().get();
        assertEquals(200000, playing.mSeekBar.getMax());
        assertEquals("2:05", playing.mCurrentTime.getText().toString());
        assertEquals("3:20", playing.mTotalTime.getText().toString());
    }
}
