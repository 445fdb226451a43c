/*
 * Covers app start in two cases: with two scanned songs, the main screen binds the service, lists
 * both songs and shows the first in the control bar; with an empty folder, tapping the control bar
 * only shows a toast.
 */
package com.priratia.sdl.music.activity;

import static com.priratia.sdl.music.AppHost.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.priratia.sdl.music.AppHost;
import com.priratia.sdl.music.MyApplication;
import com.priratia.sdl.music.db.MusicItemInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void bootOpensMainScreenWithTheScannedSongs() throws Exception {
        // The files are written Road Trip first, yet Blue Sky is row 0 and the selected song, so
        // list order does not follow the order files were created.
        AppHost.song(folder.getRoot(), "b.mp3", "Road Trip", "Ben", 600000);
        AppHost.song(folder.getRoot(), "a.mp3", "Blue Sky", "Anna", 600000);
        AppHost host = new AppHost(folder.getRoot());

        MainActivity main = host.start();
        // Runs the looper until the list fragment and its adapter exist, because the list is
        // filled only after the scan finishes.
        AppHost.idleUntil(() -> main.musicListFragment != null && main.musicListFragment.getListAdapter() != null);

        assertTrue(MyApplication.serviceBound);
        assertEquals(2, main.musicListFragment.getListAdapter().getCount());
        assertEquals("Blue Sky", ((MusicItemInfo) main.musicListFragment.getListAdapter().getItem(0)).getTitle());
        assertEquals("Blue Sky", main.mMusicName.getText().toString());
        assertEquals("Anna", main.mArtistName.getText().toString());
    }

    @Test
    public void anEmptyLibraryShowsNoSongAndTheControlBarSaysSo() throws Exception {
        MainActivity main = new AppHost(folder.getRoot()).start();
        // With no songs, the control bar shows the no-music toast and starts no activity.
        click(main.mControlBar);
        assertEquals("没有音乐可以播放", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
