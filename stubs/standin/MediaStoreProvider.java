// Stand-in for Android's media provider (authority "media"), which belongs to the host: it
// serves the audio columns the app's scanner reads for the audio files in one folder and its
// subfolders. TITLE and
// ARTIST come from a file's ID3v1 tag; without one the title is empty and the artist "<unknown>",
// as Android gives them.
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class MediaStoreProvider extends ContentProvider {
    private static final String[] AUDIO_EXTENSIONS = { ".mp3", ".m4a", ".aac", ".flac", ".wma", ".amr", ".wav", ".ogg", ".3gp", ".mid" };

    /** The folder whose audio files, subfolders included, the provider serves. */
    public static File folder;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Unlike Android's provider, the uri, selection, arguments and sort order are ignored, so
        // all audio under the folder comes back in path order.
        MatrixCursor cursor = new MatrixCursor(projection);
        List<File> files;
        try (Stream<Path> paths = Files.walk(folder.toPath())) {
            files = paths.sorted().map(Path::toFile).collect(Collectors.toList());
        } catch (IOException e) {
            return cursor;
        }
        for (File file : files) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            if (dot < 0 || !Arrays.asList(AUDIO_EXTENSIONS).contains(name.substring(dot).toLowerCase())) continue;
            String[] tag = readId3v1(file);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case MediaStore.Audio.Media.TITLE: row[i] = tag == null ? "" : tag[0]; break;
                    case MediaStore.Audio.Media.ARTIST: row[i] = tag == null || tag[1].isEmpty() ? "<unknown>" : tag[1]; break;
                    case MediaStore.Audio.Media.DISPLAY_NAME: row[i] = name; break;
                    case MediaStore.Audio.Media.DATA: row[i] = file.getAbsolutePath(); break;
                    case MediaStore.Audio.Media.SIZE: row[i] = file.length(); break;
                    // Other columns, such as _ID, which Android fills, stay null.
                    default: break;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    /** Title and artist of the ID3v1 tag in the file's last 128 bytes, or null when it has none. */
    private static String[] readId3v1(File file) {
        // Only ID3v1 is read, while Android's scanner also reads ID3v2 and other formats' tags.
        if (file.length() < 128) return null;
        byte[] tag = new byte[128];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(file.length() - 128);
            in.readFully(tag);
        } catch (IOException e) {
            return null;
        }
        if (tag[0] != 'T' || tag[1] != 'A' || tag[2] != 'G') return null;
        return new String[] { field(tag, 3), field(tag, 33) };
    }

    private static String field(byte[] tag, int offset) {
        int end = offset;
        while (end < offset + 30 && tag[end] != 0) end++;
        return new String(tag, offset, end - offset, StandardCharsets.ISO_8859_1).trim();
    }

    @Override
    public String getType(Uri uri) {
        // Android's provider gives MIME types and applies writes, but here none of these does
        // anything.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
