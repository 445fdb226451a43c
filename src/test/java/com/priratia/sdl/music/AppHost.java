/*
 * Builds the host around the real app before any activity exists. It resets the app's static
 * service fields, mounts storage, puts the MediaStore provider over the music folder and gives
 * each file a duration. It also serves an update answer and routes the SDL intent to
 * HeadUnitService. Tests then call start() to pass through BootActivity into MainActivity, and use
 * idle, click and idleUntil to drive the main looper while worker threads run.
 */
package com.priratia.sdl.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.priratia.sdl.music.activity.BootActivity;
import com.priratia.sdl.music.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import standin.HeadUnitService;
import standin.MediaStoreProvider;
import standin.WebServer;

/**
 * Sets up the host around the real app, the same way for the start and for the tests: external
 * storage, the MediaStore stand-in on a folder of audio files, a duration for each file (one
 * second per 16,000 bytes, as a 128 kbit/s mp3), the local web server behind the HTTP proxy
 * setting and the SDL service stand-in. MusicService itself is bound for real
 * (robolectric.bindRealServices).
 */
public class AppHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public final WebServer web;
    public final HeadUnitService headUnit = new HeadUnitService();

    public AppHost(File musicDir) throws IOException {
        // Statics of the app outlive one test's application; the new one binds again.
        MyApplication.musicService = null;
        MyApplication.serviceBound = false;
        MyApplication.show_sdl_connect_activity = true;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaStoreProvider.folder = musicDir;
        // folder is set before the provider is registered under the media authority, so the app's
        // MediaStore queries land on MediaStoreProvider over this folder.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Files.walk includes the folder itself, so the folder gets a media info too;
        // try-with-resources closes the walk's directory handles.
        try (Stream<Path> files = Files.walk(musicDir.toPath())) {
            files.forEach(file -> addMediaInfo(file.toFile()));
        }
        web = WebServer.start();
        web.setUpdate("{\"verName\":\"1.1\",\"verCode\":2,\"apkName\":\"music.apk\",\"info\":\"\",\"force\":0}", null);
        // As on a phone: unbinding does not call the connection's onServiceDisconnected.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // A bindService for this action and package now gets HeadUnitService's binder under that
        // component name, so the app talks to it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.priratia.sdl.sdlservice").setPackage("com.priratia.sdl"),
                new ComponentName("com.priratia.sdl", "SdlService"), headUnit.onBind(null));
    }

    /** Writes an audio file of the given size, with an ID3v1 tag when a title is given. */
    public static File song(File dir, String fileName, String title, String artist, int size) throws IOException {
        File file = new File(dir, fileName);
        byte[] data = new byte[size];
        if (title != null) {
            // ID3v1 fills the last 128 bytes with "TAG" followed by title and artist, each
            // space-padded to 30 chars by %-30s. size must be at least 128, or arraycopy throws.
            // ISO-8859-1 turns chars outside Latin-1 into '?'.
            byte[] tag = String.format("TAG%-30s%-30s", title, artist).getBytes(StandardCharsets.ISO_8859_1);
            System.arraycopy(tag, 0, data, size - 128, tag.length);
        }
        Files.write(file.toPath(), data);
        return file;
    }

    /** Lets the player play this file, with its duration from its size. */
    private static void addMediaInfo(File file) {
        // 16,000 bytes per second means the 600,000-byte song in LyricsTest gets 600000*1000/16000
        // = 37,500 ms. The long product keeps the multiplication from overflowing before the cast.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo((int) (file.length() * 1000 / 16000), 0));
    }

    /** The car's USB link: an accessory the SDL transport accepts. */
    public void attachCar() {
        UsbAccessory car = new UsbAccessory("SDL", "Core", "head unit", "1.0", null, "1");
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).setAttachedUsbAccessory(car);
    }

    /** Runs what is due on the main looper now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap, then the main looper runs, which also lets the click debouncer take clicks again. */
    public static void click(View view) {
        view.performClick();
        idle();
    }

    /** Runs the main looper, and lets background threads work, until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) {
        // The wait has a 20-second wall-clock budget. Each round drains the main looper, checks
        // the condition, then sleeps 10 ms so worker threads can post their results.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the service is bound and both scans of the start are done. */
    public static void idleUntilScanned() {
        // && keeps musicService from being dereferenced until serviceBound turns true, since the
        // constructor nulled it.
        idleUntil(() -> MyApplication.serviceBound && !MyApplication.musicService.bIsScanDoing());
    }

    /** Opens the app as the launcher does, from BootActivity, and returns the main screen. */
    public MainActivity start() {
        // setup() runs create, start and resume, so BootActivity begins binding at once.
        BootActivity boot = Robolectric.buildActivity(BootActivity.class).setup().get();
        idleUntilScanned();
        // BootActivity checks the binding every 50 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // MainActivity is built from the Intent that BootActivity started, so it gets the same
        // extras a real launch would.
        return Robolectric.buildActivity(MainActivity.class, next(boot)).setup().get();
    }

    /** The activity the given one started last. */
    public static Intent next(Activity activity) {
        // getNextStartedActivity also takes the Intent off the shadow's queue, so each call yields
        // the next one.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) throw new AssertionError("no activity started");
        return intent;
    }
}
