/*
 * Tests the update check made at startup and from the menu, plus the back-key and quit dialogs.
 * host.web answers the version request with a JSON body and a download payload. startWith builds
 * that body, starts the app and idles, so any dialog or toast is already there. The assertions
 * show how the fields are read. A verCode of 2 offers nothing and 3 offers an update. A force of 2
 * or more makes the update mandatory, while a force of 1 lets the user cancel. assertExits turns
 * System.exit into a checked result.
 */
package com.priratia.sdl.music.activity;

import static com.priratia.sdl.music.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.Button;

import com.priratia.sdl.music.AppHost;
import com.priratia.sdl.music.R;
import com.priratia.sdl.music.utils.MyConfirmDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        AppHost.song(folder.getRoot(), "a.mp3", "A1", "Anna", 600000);
        host = new AppHost(folder.getRoot());
        // The update check's background work runs at once, so its answer is there at the next idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private MainActivity startWith(String verCode, String force) {
        // The payload bytes are not a package archive, so any download in these tests fails the
        // signature check unless a test registers archive info for the file path.
        host.web.setUpdate("{\"verName\":\"2.0\",\"verCode\":" + verCode + ",\"apkName\":\"music-2.0.apk\","
                + "\"info\":\"Faster lists\",\"force\":" + force + "}", "not a signed package".getBytes());
        MainActivity main = host.start();
        idle();
        return main;
    }

    /**
     * Installs a SecurityManager that turns System.exit into a SecurityException carrying the
     * status and lets every other permission check pass. The action must exit with status 0; if it
     * returns normally, fail() throws an AssertionError, which the catch does not take. The
     * previous manager is always restored so later tests run normally.
     */
    private static void assertExits(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            action.run();
            fail("the app did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
    }

    @Test
    public void aNewerVersionIsOfferedAndAnUnsignedDownloadIsRefused() {
        // verCode 3 with force 1 offers an optional update, so the negative button is a cancel.
        startWith("3", "1");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Faster lists", shadowOf(dialog).getMessage().toString());
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Confirming downloads the payload; it fails the signature check, so the failure toast
        // appears and no file is left in the files folder.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("下载安装包失败", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(host.app.getFilesDir(), "music-2.0.apk").exists());
    }

    @Test
    public void aPackageSignedAsTheAppIsInstalledFromTheAppsOwnFolder() {
        // Registers archive info for the download path with the same signature as the installed
        // package, so the check passes and the install intent points at the file in the app's
        // files folder, which stays readable.
        Signature signature = new Signature("0102");
        PackageInfo archive = new PackageInfo();
        archive.packageName = "com.priratia.sdl.music";
        archive.signatures = new Signature[] { signature };
        File apk = new File(host.app.getFilesDir(), "music-2.0.apk");
        shadowOf(host.app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
        shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo("com.priratia.sdl.music").signatures = archive.signatures;
        MainActivity main = startWith("3", "1");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Uri.fromFile(apk), shadowOf(main).getNextStartedActivity().getData());
        assertTrue(apk.canRead());
    }

    @Test
    public void anInstalledVersionUpToForceMustUpdate() {
        // With force 2 the update is mandatory: the negative button becomes the exit button, and
        // pressing it ends the app with status 0.
        startWith("3", "2");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertExits(() -> {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
        });
    }

    @Test
    public void theSameVersionShowsNothingAndBadAnswersShowTheError() {
        // A verCode equal to the installed one shows neither dialog nor toast.
        MainActivity main = startWith("2", "0");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(ShadowToast.getTextOfLatestToast());

        // The answers are, in order, a non-numeric verCode, text that is not JSON, a lower version
        // 1, and a force of 4 above verCode 3. Each, requested through the update menu item, must
        // produce the same error toast.
        for (String answer : new String[] { "{\"verCode\":\"x\"}", "not json", "{\"verName\":\"0.9\",\"verCode\":1,"
                + "\"apkName\":\"a.apk\",\"info\":\"\",\"force\":0}", "{\"verName\":\"2.0\",\"verCode\":3,"
                + "\"apkName\":\"a.apk\",\"info\":\"\",\"force\":4}" }) {
            // The toast record is reset so each answer is checked against its own toast and not
            // the previous one.
            ShadowToast.reset();
            host.web.setUpdate(answer, null);
            shadowOf(main).clickMenuItem(R.id.action_update);
            idle();
            assertEquals(answer, "获取版本信息失败", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void withoutANetworkNothingIsChecked() {
        // With no active network no check is made, so nothing is shown.
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        startWith("3", "0");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theBackKeyAsksForTheHomeScreenOrQuit() {
        MainActivity main = startWith("2", "0");
        // The back key opens a confirm dialog: its cancel button sends the user to the home screen
        // without finishing, and its OK button exits, as does the quit menu item.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelButton).performClick();
        Intent home = shadowOf(main).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertExits(() -> ShadowDialog.getLatestDialog().findViewById(R.id.common_ok).performClick());
        assertExits(() -> shadowOf(main).clickMenuItem(R.id.action_quit));

        // A dialog built with only a title and a message gets a default OK label, and clicking OK
        // dismisses it.
        MyConfirmDialog plain = new MyConfirmDialog(main, "提示", "消息");
        plain.show();
        Button ok = plain.findViewById(R.id.common_ok);
        assertEquals("确定", ok.getText().toString());
        ok.performClick();
        assertFalse(plain.isShowing());
    }
}
