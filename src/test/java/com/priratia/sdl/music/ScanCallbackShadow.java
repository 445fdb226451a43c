/*
 * Replaces MediaScannerConnection.scanFile under Robolectric: the completion callback fires after
 * 100 ms on a new thread, so code that waits for a scan can finish.
 */
package com.priratia.sdl.music;

import android.content.Context;
import android.media.MediaScannerConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/**
 * The host's media scan: Robolectric's never calls back; this one does, from another thread and
 * a little later, as the system does.
 */
@Implements(MediaScannerConnection.class)
public class ScanCallbackShadow extends ShadowMediaScannerConnection {
    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        new Thread(() -> {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt ends the thread without calling back.
                return;
            }
            // Only paths[0] is reported, with a null Uri; an empty paths array or a null callback
            // throws here, on the worker thread.
            callback.onScanCompleted(paths[0], null);
        }).start();
    }
}
