/*
 * Puts everything the app should see at launch, the lyric answers and the attached accessory, in
 * place before host.start(). host.start() runs BootActivity through to MainActivity. Output then
 * comes from the list adapter and views, optionally from the head unit, and finally the window is
 * drawn into a PNG.
 */
package com.priratia.sdl.music.activity;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;

import com.havalsdl.proxy.rpc.Show;
import com.havalsdl.proxy.rpc.SoftButton;
import com.havalsdl.proxy.rpc.enums.AudioStreamingState;
import com.havalsdl.proxy.rpc.enums.HMILevel;
import com.priratia.sdl.music.AppHost;
import com.priratia.sdl.music.db.MusicItemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The start: opens the real app in Robolectric, its host here, from BootActivity as a phone's
 * launcher does, on the audio files of -Dmusic.dir (and the .lrc files of -Dlrc.dir, which the
 * first lyric service stand-in then finds by file name), prints the main screen's list and control
 * bar and writes a screenshot to -Dscreenshot (default target/main-screen.png). With -Dcar=true
 * the head unit stand-in is attached and what it shows is printed too. Not a test: run it with
 * -Dtest=AppStart (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        // music.dir must be set; otherwise getProperty returns null and new File(null) throws
        // NullPointerException.
        AppHost host = new AppHost(new File(System.getProperty("music.dir")));
        // listFiles() returns null for a missing or non-directory path, and lyrics are then
        // skipped as if lrc.dir were unset.
        File[] lyrics = System.getProperty("lrc.dir") == null ? null : new File(System.getProperty("lrc.dir")).listFiles();
        if (lyrics != null) {
            for (File lrc : lyrics) {
                // The key is the file name without a trailing .lrc, so "Blue Sky.lrc" answers a
                // search for "Blue Sky".
                host.web.addBaiduLyric(lrc.getName().replaceFirst("\\.lrc$", ""), Files.readAllBytes(lrc.toPath()));
            }
        }
        // Boolean.getBoolean is true only for the text "true", ignoring case; an unset property
        // means false.
        boolean car = Boolean.getBoolean("car");
        if (car) host.attachCar();
        MainActivity main = host.start();
        // The wait covers both the fragment field and its adapter, since the adapter is only set
        // in onActivityCreated.
        AppHost.idleUntil(() -> main.musicListFragment != null && main.musicListFragment.getListAdapter() != null);

        ListAdapter rows = main.musicListFragment.getListAdapter();
        System.out.println("== " + main.mTextViewMyMusic.getText() + " (" + rows.getCount() + ")");
        for (int i = 0; i < rows.getCount(); i++) {
            MusicItemInfo item = (MusicItemInfo) rows.getItem(i);
            System.out.println((i + 1) + ". " + item.getTitle() + " - " + item.getArtist() + (item.getFavorite() ? " [fav]" : ""));
        }
        System.out.println("== control bar: " + main.mMusicName.getText() + " / " + main.mArtistName.getText());
        if (car) {
            // After FULL and AUDIBLE are reported, three seconds of main-looper time run so that
            // requests the app sends in response reach HeadUnitService.
            host.headUnit.setHMIStatus(HMILevel.HMI_FULL, AudioStreamingState.AUDIBLE);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // The next lines assume at least one Show has arrived.
            Show show = host.headUnit.last(Show.class);
            StringBuilder buttons = new StringBuilder();
            for (SoftButton button : show.getSoftButtons()) buttons.append(" [").append(button.getText()).append(']');
            System.out.println("== head unit: " + show.getMainField1() + " / " + show.getMainField2() + buttons
                    + ", menu " + host.headUnit.menu.values());
        }

        View root = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and NATIVE graphics mode makes draw()
        // render real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("screenshot", "target/main-screen.png"));
        // try-with-resources closes the file even if compress throws.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }
}
