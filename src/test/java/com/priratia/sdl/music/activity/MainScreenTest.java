/*
 * Drives the main screen through Robolectric with three songs written to a temporary folder before
 * the app starts: A1 and C1 by Anna, and B1 by Ben. Each test taps rows or buttons on the real
 * fragments. It then checks two things: the shared MusicService for the current song, play mode
 * and favourites, and the activity's views for what they show. Every tap or click is followed by
 * idle(), so queued main-looper work such as list refreshes has run before an assertion reads it.
 */
package com.priratia.sdl.music.activity;

import static com.priratia.sdl.music.AppHost.click;
import static com.priratia.sdl.music.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.priratia.sdl.music.AppHost;
import com.priratia.sdl.music.MyApplication;
import com.priratia.sdl.music.R;
import com.priratia.sdl.music.db.MusicItemInfo;
import com.priratia.sdl.music.fragment.ArtistMusicFragment;
import com.priratia.sdl.music.service.MusicService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MainActivity main;
    private MusicService service;

    @Before
    public void setUp() throws Exception {
        // The songs must exist before start() so the startup scan finds them; the tests rely on
        // the list rows being A1, B1, C1 in that order.
        AppHost.song(folder.getRoot(), "a.mp3", "A1", "Anna", 600000);
        AppHost.song(folder.getRoot(), "b.mp3", "B1", "Ben", 600000);
        AppHost.song(folder.getRoot(), "c.mp3", "C1", "Anna", 600000);
        main = new AppHost(folder.getRoot()).start();
        // Read only after start(), because the app-wide service reference is set while the app
        // starts.
        service = MyApplication.musicService;
        idle();
    }

    /**
     * Asks the adapter for a new row with no recycled view, so the row reflects the adapter's
     * current items and highlight rather than a possibly stale child on screen.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * The position doubles as the row id; idle() lets the click's playback and list refresh finish
     * before the caller asserts.
     */
    private static void tap(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
        idle();
    }

    @Test
    public void myMusicTapPlaysAndTheHeartTogglesTheFavourite() {
        ListView list = main.musicListFragment.getListView();
        assertEquals(3, list.getAdapter().getCount());
        tap(list, 1);
        assertEquals("B1", service.getCurMusicItemInfo().getTitle());
        // Mode 0 comes from tapping the all-songs list; the artist list gives 1 and the favourites
        // list gives 2, as the other assertions here show.
        assertEquals(0, service.getCurrentPlayMode());
        assertTrue(service.isPlaying());
        assertEquals("B1", main.mMusicName.getText().toString());
        // The playing row (B1) is marked by a title colour other than white, while the other rows
        // keep white text.
        assertEquals(Color.WHITE, ((TextView) row(list, 0).findViewById(R.id.textView_MusicName)).getCurrentTextColor());
        assertFalse(Color.WHITE == ((TextView) row(list, 1).findViewById(R.id.textView_MusicName)).getCurrentTextColor());

        // Tapping C1's heart adds it to favourites without changing what plays, and also flips the
        // flag on the adapter's item.
        click(row(list, 2).findViewById(R.id.imageButton_Heart));
        assertEquals("C1", service.getFavoriteMusicList().get(0).getTitle());
        assertTrue(((MusicItemInfo) list.getAdapter().getItem(2)).getFavorite());

        // Switching to the favourites tab shows only C1, and a tap there plays it in favourites
        // mode.
        click(main.mTextViewMyFavorite);
        assertEquals(1, main.favoriteFragment.getListView().getAdapter().getCount());
        tap(main.favoriteFragment.getListView(), 0);
        assertEquals("C1", service.getCurMusicItemInfo().getTitle());
        assertEquals(2, service.getCurrentPlayMode());
    }

    @Test
    public void theFavouritesHeartTakesOutTheLastAndTheOnlyRow() {
        ListView all = main.musicListFragment.getListView();
        // Hearting rows 0 and 2 makes A1 and C1 favourites, listed in that order on the favourites
        // tab.
        click(row(all, 0).findViewById(R.id.imageButton_Heart));
        click(row(all, 2).findViewById(R.id.imageButton_Heart));
        click(main.mTextViewMyFavorite);
        ListView favourites = main.favoriteFragment.getListView();
        assertEquals(2, favourites.getAdapter().getCount());

        // Removing the last row (C1) leaves only A1; removing that one too empties both the list
        // and the service's favourite list.
        click(row(favourites, 1).findViewById(R.id.imageButton_Heart));
        assertEquals(1, favourites.getAdapter().getCount());
        assertEquals("A1", ((MusicItemInfo) favourites.getAdapter().getItem(0)).getTitle());
        click(row(favourites, 0).findViewById(R.id.imageButton_Heart));
        assertEquals(0, favourites.getAdapter().getCount());
        assertTrue(service.getFavoriteMusicList().isEmpty());
    }

    @Test
    public void anArtistOpensItsSongsOverThePagerAndBackClosesThem() {
        click(main.mTextViewArtistList);
        // Row 0 of the artist list is Anna, and her songs open in a fragment tagged with the
        // fragment class's simple name.
        tap(main.artistListFragment.getListView(), 0);
        ArtistMusicFragment songs = (ArtistMusicFragment) main.getSupportFragmentManager()
                .findFragmentByTag(ArtistMusicFragment.class.getSimpleName());
        assertEquals(2, songs.getListView().getAdapter().getCount()); // Anna: A1, C1
        tap(songs.getListView(), 1);
        assertEquals("C1", service.getCurMusicItemInfo().getTitle());
        assertEquals(1, service.getCurrentPlayMode());

        // The fragment's own back button removes it from the fragment manager.
        click(songs.getView().findViewById(R.id.btn_back));
        assertNull(main.getSupportFragmentManager().findFragmentByTag(ArtistMusicFragment.class.getSimpleName()));

        // With Ben's songs open, the back key closes the fragment instead of opening the exit
        // dialog, so no dialog is recorded.
        tap(main.artistListFragment.getListView(), 1);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag(ArtistMusicFragment.class.getSimpleName()));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theControlBarPlaysPausesStepsAndOpensThePlayingScreen() {
        // The first click starts the current song because nothing is playing yet, and the second
        // click pauses it.
        click(main.mButtonPlay);
        assertTrue(service.isPlaying());
        click(main.mButtonPlay);
        assertFalse(service.isPlaying());
        // Next steps from A1 to B1; two presses of previous go from B1 to A1 and then wrap to C1,
        // the last song.
        click(main.mButtonNext);
        assertEquals("B1", main.mMusicName.getText().toString());
        click(main.mButtonPrev);
        click(main.mButtonPrev);
        assertEquals("C1", main.mMusicName.getText().toString());

        // With songs present, tapping the control bar starts PlayingActivity, read back from the
        // intent the shadow recorded.
        click(main.mControlBar);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayingActivity.class.getName(), next.getComponent().getClassName());
    }
}
