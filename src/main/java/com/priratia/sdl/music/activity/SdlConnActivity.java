/*
 * Keeps a full-screen view up while the music service reports an SDL connection. It closes at once
 * in onCreate if MyApplication.musicService is null. Otherwise it registers itself as the
 * service's connection listener in onResume, removes that registration in onPause, and finishes
 * when a disconnect is reported. A long press clears MyApplication.show_sdl_connect_activity and
 * finishes, while the Back key is swallowed.
 */
package com.priratia.sdl.music.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.priratia.sdl.music.MyApplication;
import com.priratia.sdl.music.R;
import com.priratia.sdl.music.service.MusicSdlConnectListener;
import com.priratia.sdl.music.utils.Utils;

public class SdlConnActivity extends Activity implements MusicSdlConnectListener {
    FrameLayout mFrameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onResume and onPause dereference musicService without a check. Finishing inside onCreate
        // sends the activity straight to destruction without either callback running.
        if (null == MyApplication.musicService) {
            Utils.logi("mxmusic", "SdlConnActivity.onCreate(), null == MyApplication.musicService.");
            finish();
            return;
        }
        setContentView(R.layout.activity_sdlconnected);

        mFrameLayout = (FrameLayout)findViewById(R.id.FrameLayout_sdl_connected);
        mFrameLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MyApplication.show_sdl_connect_activity = false;
                finish();
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.musicService.setMusicSdlConnectListener(this);
        // The listener is null while paused, so a disconnect in that gap is never delivered.
        // Polling the status here catches it.
        if (false == MyApplication.musicService.checkSDLConnectStatus()) {
            onSdlDisConnected();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyApplication.musicService.setMusicSdlConnectListener(null);
    }

    @Override
    public void onSdlConnected() {
    }

    @Override
    public void onSdlDisConnected() {
        finish();
    }

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {
        // Back skips the default Activity handling, so it does not close this screen; only a long
        // press or a disconnect does.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
