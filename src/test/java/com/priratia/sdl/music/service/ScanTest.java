/*
 * Robolectric tests of the library scan: each writes files through AppHost.song, starts an AppHost
 * on the folder, waits for the scan, then compares MusicService's lists as title/artist strings.
 * One test checks which files are kept and in what order; the other checks a rescan after one file
 * is deleted and another is added.
 */
package com.priratia.sdl.music.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.priratia.sdl.music.AppHost;
import com.priratia.sdl.music.MyApplication;
import com.priratia.sdl.music.db.ArtistItemInfo;
import com.priratia.sdl.music.db.MusicItemInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Joining title and artist lets one string comparison check order, tag fallbacks and artist
     * names.
     */
    private static List<String> titles(List<MusicItemInfo> items) {
        List<String> titles = new ArrayList<String>();
        for (MusicItemInfo item : items) titles.add(item.getTitle() + "/" + item.getArtist());
        return titles;
    }

    @Test
    public void scanKeepsRealSongsInPinyinOrder() throws Exception {
        File dir = folder.getRoot();
        AppHost.song(dir, "blue.mp3", "Blue", "Ben", 600000);
        AppHost.song(dir, "love.mp3", null, null, 600000); // untagged: display name, unknown artist
        AppHost.song(dir, "\u7231.mp3", null, null, 600000); // 爱 (ai) sorts before Blue
        AppHost.song(dir, "short.mp3", "Short", "Ben", 524287); // under 512 KB
        AppHost.song(dir, "voice.wav", "Voice", "Ben", 600000);
        AppHost.song(dir, "ring.OGG", "Ring", "Ben", 600000);
        assertTrue(new File(dir, "copy").mkdir());
        AppHost.song(new File(dir, "copy"), "blue.mp3", "Blue", "Ben", 600000); // duplicate
        new AppHost(dir);
        AppHost.idleUntilScanned();
        MusicService service = MyApplication.musicService;

        // Only three songs remain: Short's 524287 bytes is one byte below 512 KB (524288),
        // voice.wav and ring.OGG are absent, and Blue appears once despite its copy.
        assertEquals("[\u7231/<unknown>, Blue/Ben, love/<unknown>]", titles(service.getMusicItemList()).toString());
        List<ArtistItemInfo> artists = service.getArtistList();
        // Ben's other files add no further artist, so the list holds just <unknown> and Ben.
        assertEquals("<unknown>", artists.get(0).strGetName());
        assertEquals("Ben", artists.get(1).strGetName());
        assertEquals(2, artists.size());
    }

    @Test
    public void rescanPrunesVanishedSongsAndKeepsFavourites() throws Exception {
        File dir = folder.getRoot();
        AppHost.song(dir, "a.mp3", "A1", "Anna", 600000);
        File b = AppHost.song(dir, "b.mp3", "B1", "Ben", 600000);
        new AppHost(dir);
        AppHost.idleUntilScanned();
        MusicService service = MyApplication.musicService;
        // Index 0 is A1, the first of A1, B1.
        service.setFavoriteMusic(service.getMusicItemList().get(0).getID(), true);

        assertTrue(b.delete());
        AppHost.song(dir, "c.mp3", "C1", "Cat", 600000);
        service.scan(true);
        AppHost.idleUntil(() -> !service.bIsScanDoing());

        // The rescan must drop B1's vanished entry, add C1 and keep A1's favourite flag.
        assertEquals("[A1/Anna, C1/Cat]", titles(service.getMusicItemList()).toString());
        assertEquals("[A1/Anna]", titles(service.getFavoriteMusicList()).toString());
    }
}
