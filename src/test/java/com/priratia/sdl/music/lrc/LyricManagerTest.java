/*
 * Plain JUnit tests for the LRC parser and the lyric file-name helper, without Robolectric. The
 * read helper writes bytes to a new temporary file, parses it with the shared LyricManager
 * instance, and flattens every entry into "begin-end:text|" so a whole parse can be compared as
 * one string. Because the instance is shared, each read replaces the state left by the previous
 * read.
 */
package com.priratia.sdl.music.lrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.priratia.sdl.music.utils.FileManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class LyricManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final LyricManager lyrics = LyricManager.getInstance();

    private String read(byte[] content) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), content);
        assertTrue(lyrics.read(file.getAbsolutePath()));
        StringBuilder lines = new StringBuilder();
        // The map is read by keys 0 to size-1, so it is expected to hold consecutive integer keys.
        for (int i = 0; i < lyrics.getLrcMap().size(); i++) {
            LyricObject line = lyrics.getLrcMap().get(i);
            lines.append(line.begintime).append('-').append(line.endtime).append(':').append(line.lrc).append('|');
        }
        return lines.toString();
    }

    @Test
    public void linesAreReadInTimeOrderWithEveryTagOfALine() throws Exception {
        // A line with several time tags gives one entry per tag. Entries are sorted by start time,
        // each ends where the next begins, and the last ends at its own start: 5000-20500,
        // 20500-62500, 62500-62500. The metadata tag and the untagged line add nothing.
        String lrc = "[ti:Song]\n[00:20.50]second\n[00:05.00][01:02.5]first and last\nno tag\n";
        assertEquals("5000-20500:first and last|20500-62500:second|62500-62500:first and last|",
                read(lrc.getBytes(StandardCharsets.UTF_8)));
        // The parsed path is recorded, and the temporary folder holds only this one file.
        assertEquals(lyrics.getCurrentLrcPath(), folder.getRoot().listFiles()[0].getAbsolutePath());
    }

    @Test
    public void theEncodingComesFromTheFilesHead() throws Exception {
        // A UTF-8 byte-order mark selects UTF-8; the same text saved as GBK with no mark still
        // decodes to the same characters.
        byte[] bom = { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };
        byte[] utf8 = "[00:01.00]你好".getBytes(StandardCharsets.UTF_8);
        byte[] withBom = Arrays.copyOf(bom, bom.length + utf8.length);
        System.arraycopy(utf8, 0, withBom, bom.length, utf8.length);
        assertEquals("1000-1000:你好|", read(withBom));
        assertEquals("1000-1000:你好|", read("[00:01.00]你好".getBytes(Charset.forName("GBK"))));
    }

    @Test
    public void aFileWithoutTimedLinesOrMissingHasNoLyric() throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), "just words".getBytes(StandardCharsets.UTF_8));
        // Text with no time tags and a missing file both return false, and afterwards there is no
        // current lyric text.
        assertFalse(lyrics.read(file.getAbsolutePath()));
        assertFalse(lyrics.read(new File(folder.getRoot(), "none.lrc").getAbsolutePath()));
        assertEquals("", lyrics.getCurLrc());
    }

    @Test
    public void theLineForAPositionIsTheLastOneStartedBeforeIt() throws Exception {
        read("[00:01.00]a\n[00:03.00]b\n[00:05.00]c\n".getBytes(StandardCharsets.UTF_8));
        assertEquals(0, lyrics.SelectIndex(0));
        assertEquals("a", lyrics.getCurLrc());
        assertEquals(0, lyrics.SelectIndex(3000));
        assertEquals(1, lyrics.SelectIndex(3001));
        assertEquals("b", lyrics.getCurLrc());
        assertEquals(2, lyrics.SelectIndex(99000));
    }

    @Test
    public void lyricNamesComeFromTheSongsPath() {
        // Names come from the file name without its extension, plus one variant: spaces added
        // around a dash, or the space removed. Dashes in the folder part of the path are ignored.
        assertEquals(Arrays.asList("A-B.lrc", "A - B.lrc"), FileManager.makeLRCNameByDataPath("/m/A-B.mp3"));
        assertEquals(Arrays.asList("A b.lrc", "Ab.lrc"), FileManager.makeLRCNameByDataPath("/m/A b.mp3"));
        assertEquals(Arrays.asList("A-B.lrc", "A - B.lrc"), FileManager.makeLRCNameByDataPath("/sd-1/A-B.mp3"));
    }
}
