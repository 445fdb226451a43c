/*
 * Robolectric tests that drive MusicService through three songs in a temporary folder, A1 and C1
 * by Anna and B1 by Ben, which the scan lists as A1, B1, C1. Each test plays a song by title, then
 * runs the main looper so that posted switches, completions and skips finish before any state is
 * read.
 */
package com.priratia.sdl.music.service;

import static com.priratia.sdl.music.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.priratia.sdl.music.AppHost;
import com.priratia.sdl.music.MyApplication;
import com.priratia.sdl.music.db.MusicItemInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AppHost host;
    private MusicService service;
    private File songB;

    @Before
    public void setUp() throws Exception {
        // A1 and C1 share Anna, the artist that play mode 1 groups on.
        AppHost.song(folder.getRoot(), "a.mp3", "A1", "Anna", 600000);
        songB = AppHost.song(folder.getRoot(), "b.mp3", "B1", "Ben", 600000);
        AppHost.song(folder.getRoot(), "c.mp3", "C1", "Anna", 600000);
        host = new AppHost(folder.getRoot());
        AppHost.idleUntilScanned();
        service = MyApplication.musicService;
    }

    /**
     * Plays every item with a matching title, so an unknown title plays nothing.
     */
    private void play(String title) {
        for (MusicItemInfo item : service.getMusicItemList()) {
            if (item.getTitle().equals(title)) service.playMusic(item);
        }
        idle();
    }

    /**
     * Idles first so that a switch posted by next, previous or a skip has already happened.
     */
    private String current() {
        idle();
        return service.getCurMusicItemInfo().getTitle();
    }

    /**
     * Moves the clock 100 ms past the song's end so that completion surely fires; a 10000 ms song
     * advances the clock by 10100 ms.
     */
    private void completeSong() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(service.getDuration() + 100));
    }

    @Test
    public void nextAndPreviousWrapAroundThePlayModesList() {
        // From the last song, next wraps to the first, and previous wraps back.
        play("C1");
        service.next();
        assertEquals("A1", current());
        service.previous();
        assertEquals("C1", current());

        service.setCurrentPlayMode(1); // Anna: A1, C1
        // Play mode 1 keeps to C1's artist, so next skips B1.
        service.next();
        assertEquals("A1", current());
        service.previous();
        assertEquals("C1", current());

        service.setCurrentPlayMode(2);
        // Every song except A1 becomes a favourite, so mode 2's list is B1, C1.
        for (MusicItemInfo item : service.getMusicItemList()) {
            if (!item.getTitle().equals("A1")) service.setFavoriteMusic(item.getID(), true);
        }
        service.next(); // favourites B1, C1: from C1 wraps to B1
        assertEquals("B1", current());
        service.previous();
        assertEquals("C1", current());
    }

    @Test
    public void completionFollowsTheLoopMode() {
        play("A1");
        completeSong();
        assertEquals("B1", current());

        // Loop mode 1 replays the same song and keeps playing.
        service.setLoopMode(1);
        completeSong();
        assertEquals("B1", current());
        assertTrue(service.isPlaying());

        service.setLoopMode(2);
        service.setCurrentPlayMode(2);
        // Index 2 is C1, so C1 is the only favourite, and completion from B1 must reach it.
        service.setFavoriteMusic(service.getMusicItemList().get(2).getID(), true);
        completeSong();
        assertEquals("C1", current());
    }

    @Test
    public void aVanishedSongIsRemovedAndTheNextPlays() {
        play("A1");
        // B1 is still listed when next reaches its deleted file.
        assertTrue(songB.delete());
        service.next();
        // The missing song is shown in a toast, dropped from the list (three items down to two)
        // and skipped to C1.
        assertEquals("C1", current());
        assertEquals("歌曲源文件不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(2, service.getMusicItemCount());
        assertTrue(service.isPlaying());
    }

    @Test
    public void anUnplayableSongIsSkipped() {
        // ShadowMediaPlayer throws this IOException when B1's path is set as the data source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(songB.getAbsolutePath()), new IOException("bad format"));
        play("A1");
        service.next();
        assertEquals("C1", current());
        assertEquals("《B1》歌曲无法播放，格式不支持", ShadowToast.getTextOfLatestToast());

        for (File song : folder.getRoot().listFiles()) {
            ShadowMediaPlayer.addException(DataSource.toDataSource(song.getAbsolutePath()), new IOException("bad format"));
        }
        service.next(); // A1, B1, C1 fail in turn, then the skipping stops
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs at most 100 tasks, so endless skipping would leave the looper busy and fail the
        // assert instead of hanging the test.
        for (int i = 0; i < 100 && !looper.isIdle(); i++) looper.runOneTask();
        assertTrue(looper.isIdle());
        assertFalse(service.isPlaying());
    }

    @Test
    public void theLastSongIsCurrentAfterTheNextStart() {
        play("B1");
        // A new service must start with the last played song, B1, as current.
        MusicService next = Robolectric.buildService(MusicService.class).create().get();
        assertEquals("B1", next.getCurMusicItemInfo().getTitle());
    }

    @Test
    public void audioFocusLossPausesAndResumesAsItSays() {
        play("A1");
        AudioManager audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
        // The listener from the service's latest focus request, called directly below.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        // Reads a private field by reflection, so renaming mMediaPlayer breaks this test.
        MediaPlayer player = ReflectionHelpers.getField(service, "mMediaPlayer");

        // Transient loss pauses; ducking then resumes at volume 0.3, and a gain restores it to
        // 1.0.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        idle();
        assertFalse(service.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        idle();
        assertTrue(service.isPlaying());
        assertEquals(0.3f, shadowOf(player).getLeftVolume(), 0.001f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle();
        assertEquals(1.0f, shadowOf(player).getLeftVolume(), 0.001f);

        // After a permanent loss, a later gain does not resume playback.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        idle();
        assertFalse(service.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle();
        assertFalse(service.isPlaying());
    }

    @Test
    public void aCallPausesAndItsEndResumes() {
        play("A1");
        TelephonyManager phone = (TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        assertFalse(service.isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle();
        assertTrue(service.isPlaying());

        // Destroying a service must stop phone listening, which leaves the event flags at
        // LISTEN_NONE.
        Robolectric.buildService(MusicService.class).create().destroy();
        assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(phone).getEventFlags());
    }

    @Test
    public void noisyAudioAndUsbBroadcastsStopPlayback() {
        for (String action : new String[] { AudioManager.ACTION_AUDIO_BECOMING_NOISY,
                UsbManager.ACTION_USB_ACCESSORY_ATTACHED, UsbManager.ACTION_USB_ACCESSORY_DETACHED }) {
            // Plays again before each action so that each broadcast starts from playback; the
            // action names a failing assert.
            play("A1");
            host.app.sendBroadcast(new Intent(action));
            idle();
            assertFalse(action, service.isPlaying());
        }
    }
}
