/*
 * Runs the app against the head unit supplied by AppHost. That head unit records every request
 * sent to it and lets a test press buttons, pick choice-set entries, change HMI status and make
 * the next request of a type fail. Each test attaches the car, waits for the scan and the
 * connection, moves to HMI FULL, then checks the Shows, Alerts, choice sets and MusicService state
 * those requests drive. Time moves only through idle(ms) on the paused main looper: 100 ms for one
 * step, and 2100 ms where a Show must go out.
 */
package com.priratia.sdl.music.sdl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.havalsdl.proxy.rpc.AddCommand;
import com.havalsdl.proxy.rpc.Alert;
import com.havalsdl.proxy.rpc.CreateInteractionChoiceSet;
import com.havalsdl.proxy.rpc.PerformInteraction;
import com.havalsdl.proxy.rpc.SetMediaClockTimer;
import com.havalsdl.proxy.rpc.Show;
import com.havalsdl.proxy.rpc.SoftButton;
import com.havalsdl.proxy.rpc.enums.AudioStreamingState;
import com.havalsdl.proxy.rpc.enums.ButtonName;
import com.havalsdl.proxy.rpc.enums.HMILevel;
import com.havalsdl.proxy.rpc.enums.Result;
import com.havalsdl.proxy.rpc.enums.UpdateMode;
import com.priratia.sdl.music.AppHost;
import com.priratia.sdl.music.MyApplication;
import com.priratia.sdl.music.R;
import com.priratia.sdl.music.activity.MainActivity;
import com.priratia.sdl.music.activity.SdlConnActivity;
import com.priratia.sdl.music.service.MusicService;
import com.priratia.sdl.music.utils.FileManager;
import com.priratia.sdl.utils.AndroidUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import standin.HeadUnitService;

@RunWith(RobolectricTestRunner.class)
public class CarTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AppHost host;
    private HeadUnitService car;
    private MusicService service;

    /** Songs S01..Sn, by artists Anna (odd) and Ben (even), the car attached, the app connected at HMI FULL. */
    private void connect(int songs) throws Exception {
        attach(songs);
        car.setHMIStatus(HMILevel.HMI_FULL, AudioStreamingState.AUDIBLE);
        idle(2100);
    }

    private void attach(int songs) throws Exception {
        for (int i = 1; i <= songs; i++) {
            // The format gives zero-padded titles S01 to S25; odd numbers belong to Anna and even
            // numbers to Ben.
            AppHost.song(folder.getRoot(), i + ".mp3", String.format("S%02d", i), i % 2 == 1 ? "Anna" : "Ben", 600000);
        }
        host = new AppHost(folder.getRoot());
        car = host.headUnit;
        host.attachCar();
        // Waits for the scan before waiting for the connection, so the lists offered on the head
        // unit already contain the songs.
        AppHost.idleUntilScanned();
        AppHost.idleUntil(() -> car.isConnected());
        service = MyApplication.musicService;
    }

    /**
     * Moves the main-looper clock by the given time, running every task that falls due within it.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String lastAlert() {
        return car.last(Alert.class).getAlertText1();
    }

    @Test
    public void connectShowsNowPlayingOnBothScreensAndDisconnectStops() throws Exception {
        connect(2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The connected screen is built from the intent the main screen started once the car was
        // connected.
        SdlConnActivity connected = Robolectric.buildActivity(SdlConnActivity.class, AppHost.next(main)).setup().get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertEquals("App_Icon", car.appIcon);

        Show show = car.last(Show.class);
        assertEquals("S01", show.getMainField1());
        assertEquals("Anna", show.getMainField2());
        List<SoftButton> buttons = show.getSoftButtons();
        assertEquals("我的音乐", buttons.get(0).getText());
        assertEquals("Unfav_Icon", buttons.get(3).getImage().getValue());
        assertEquals("播放模式", car.sent(AddCommand.class).get(0).getMenuName());
        assertEquals("重新扫描", car.sent(AddCommand.class).get(1).getMenuName());
        // Only OK, SEEKLEFT and SEEKRIGHT are subscribed; the soft buttons arrive as CUSTOM_BUTTON
        // presses with their ids.
        assertEquals("[OK, SEEKLEFT, SEEKRIGHT]", car.subscribedButtons.toString());

        // Starting playback sends a counting-up media clock, and pausing sends a paused one.
        service.start();
        idle(100);
        assertEquals(UpdateMode.COUNTUP, car.last(SetMediaClockTimer.class).getUpdateMode());
        service.pause();
        idle(100);
        assertEquals(UpdateMode.PAUSE, car.last(SetMediaClockTimer.class).getUpdateMode());

        // A lyric file named after the title in the lyric folder replaces the artist with the
        // current lyric line in the second field, once lyrics are turned on and the song is played
        // again.
        Files.write(new File(FileManager.getLrcFolderPath(), "S01.lrc").toPath(), "[00:00.00]first line".getBytes());
        service.setShowLrc();
        service.playMusic(service.getCurMusicItemInfo());
        idle(2100);
        assertEquals("first line", car.last(Show.class).getMainField2());

        // Losing the car finishes the connected screen, stops playback and ends the foreground
        // service.
        car.disconnect();
        idle(100);
        assertTrue(connected.isFinishing());
        assertFalse(service.isPlaying());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void aLongPressHidesTheConnectedScreen() throws Exception {
        connect(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SdlConnActivity connected = Robolectric.buildActivity(SdlConnActivity.class, AppHost.next(main)).setup().get();
        // After a long press hides the connected screen, a new main screen does not open it again
        // while the car stays connected.
        connected.findViewById(R.id.FrameLayout_sdl_connected).performLongClick();
        assertTrue(connected.isFinishing());
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void theSdlAttachBroadcastConnects() throws Exception {
        AppHost.song(folder.getRoot(), "1.mp3", "S01", "Anna", 600000);
        host = new AppHost(folder.getRoot());
        AppHost.idleUntilScanned();
        assertFalse(host.headUnit.isConnected());
        // Attaching alone leaves the car unconnected until the attach broadcast arrives and the
        // app connects.
        host.attachCar();
        host.app.sendBroadcast(new Intent("com.smartdevicelink.USB_ACCESSORY_ATTACHED"));
        AppHost.idleUntil(() -> host.headUnit.isConnected());
        assertTrue(MyApplication.musicService.checkSDLConnectStatus());
    }

    @Test
    public void headUnitListsPageAndPlayWithTheirPlayMode() throws Exception {
        connect(25);
        car.pressButton(ButtonName.CUSTOM_BUTTON, 100); // my music
        idle(100);
        List<String> page1 = car.shownChoices();
        // A page holds 20 songs plus a next-page entry (21 choices); the second page holds a
        // previous-page entry and the 5 remaining songs.
        assertEquals(21, page1.size());
        assertEquals("S01", page1.get(0));
        assertEquals("下一页", page1.get(20));
        car.choose("下一页");
        idle(100);
        assertEquals("[上一页, S21, S22, S23, S24, S25]", car.shownChoices().toString());
        int created = car.sent(CreateInteractionChoiceSet.class).size();
        car.choose("上一页");
        idle(100);
        assertEquals(page1, car.shownChoices());
        // Going back to a page already built reuses its choice set, so no new
        // CreateInteractionChoiceSet is sent.
        assertEquals(created, car.sent(CreateInteractionChoiceSet.class).size()); // the cached page is reused
        car.choose("S03");
        idle(100);
        assertEquals("S03", service.getCurMusicItemInfo().getTitle());
        assertEquals(0, service.getCurrentPlayMode());

        car.pressButton(ButtonName.CUSTOM_BUTTON, 102); // artists
        idle(100);
        assertEquals("[Anna, Ben]", car.shownChoices().toString());
        car.choose("Ben");
        idle(100);
        // Choosing Ben lists only his songs, starting with S02, and playing one from there sets
        // artist mode 1.
        assertEquals("S02", car.shownChoices().get(0));
        car.choose("S04");
        idle(100);
        assertEquals("S04", service.getCurMusicItemInfo().getTitle());
        assertEquals(1, service.getCurrentPlayMode());

        car.pressButton(ButtonName.CUSTOM_BUTTON, 101); // my favourites, none yet
        idle(100);
        assertEquals("列表为空", lastAlert());
        car.pressButton(ButtonName.CUSTOM_BUTTON, 103); // favourite S04
        idle(100);
        assertEquals("已收藏到我的喜爱", lastAlert());
        car.pressButton(ButtonName.CUSTOM_BUTTON, 101);
        idle(100);
        car.choose("S04");
        idle(100);
        assertEquals(2, service.getCurrentPlayMode());

        TelephonyManager phone = (TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE);
        // While a call is ringing, a list request is answered only with an alert, and no
        // PerformInteraction is sent.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        int performed = car.sent(PerformInteraction.class).size();
        car.pressButton(ButtonName.CUSTOM_BUTTON, 100);
        idle(100);
        assertEquals("手机来电中，请稍后再试", lastAlert());
        assertEquals(performed, car.sent(PerformInteraction.class).size());
    }

    @Test
    public void headUnitButtonsMenuAndAudioStreaming() throws Exception {
        connect(3);
        // OK toggles play and pause, SEEKRIGHT moves to the next song and SEEKLEFT to the previous
        // one; the last OK resumes playback.
        car.pressButton(ButtonName.OK, null);
        idle(100);
        assertTrue(service.isPlaying());
        car.pressButton(ButtonName.SEEKRIGHT, null);
        idle(100);
        assertEquals("S02", service.getCurMusicItemInfo().getTitle());
        car.pressButton(ButtonName.SEEKLEFT, null);
        idle(100);
        assertEquals("S01", service.getCurMusicItemInfo().getTitle());
        car.pressButton(ButtonName.OK, null);
        idle(100);
        assertFalse(service.isPlaying());
        car.pressButton(ButtonName.OK, null);
        idle(100);

        car.pressButton(ButtonName.CUSTOM_BUTTON, 103);
        // Waits long enough for a Show to carry the filled heart; the file uploaded under that
        // image name must be the PNG bytes of the sdl_icon_fav drawable.
        idle(2100);
        assertTrue(service.getCurMusicItemInfo().getFavorite());
        assertEquals("Fav_Icon", car.last(Show.class).getSoftButtons().get(3).getImage().getValue());
        Bitmap heart = BitmapFactory.decodeResource(host.app.getResources(), R.drawable.sdl_icon_fav);
        assertArrayEquals(AndroidUtils.bitmapToRawBytes(heart, Bitmap.CompressFormat.PNG), car.files.get("Fav_Icon"));
        car.pressButton(ButtonName.CUSTOM_BUTTON, 103);
        idle(100);
        assertEquals("已从我的喜爱中移除", lastAlert());

        // The loop menu lists the three modes and marks the current one, mode 0, with the selected
        // icon; choosing the second sets mode 1 and names it in the alert's second line.
        car.selectMenu(MenuManager.CommandID_LOOP_MODE);
        idle(100);
        assertEquals("[全部循环, 单曲循环, 随机播放]", car.shownChoices().toString());
        CreateInteractionChoiceSet modes = car.last(CreateInteractionChoiceSet.class);
        assertEquals("Select_Icon", modes.getChoiceSet().get(0).getImage().getValue());
        assertEquals("Unselect_Icon", modes.getChoiceSet().get(1).getImage().getValue());
        car.choose("单曲循环");
        idle(100);
        assertEquals(1, service.getLoopMode());
        assertEquals("单曲循环", car.last(Alert.class).getAlertText2());

        car.selectMenu(MenuManager.CommandID_SCAN);
        // The rescan runs in the background, so the test waits until the scan flag clears before
        // looking for the completion alert.
        AppHost.idleUntil(() -> !service.bIsScanDoing());
        idle(100);
        assertEquals("扫描完成", lastAlert());

        // ATTENUATED drops the player volume to 0.3, NOT_AUDIBLE pauses, and AUDIBLE resumes
        // playback at full volume.
        MediaPlayer player = ReflectionHelpers.getField(service, "mMediaPlayer");
        car.setHMIStatus(HMILevel.HMI_FULL, AudioStreamingState.ATTENUATED);
        idle(100);
        assertEquals(0.3f, shadowOf(player).getLeftVolume(), 0.001f);
        car.setHMIStatus(HMILevel.HMI_FULL, AudioStreamingState.NOT_AUDIBLE);
        idle(100);
        assertFalse(service.isPlaying());
        car.setHMIStatus(HMILevel.HMI_FULL, AudioStreamingState.AUDIBLE);
        idle(100);
        assertTrue(service.isPlaying());
        assertEquals(1.0f, shadowOf(player).getLeftVolume(), 0.001f);
    }

    @Test
    public void aRejectedAlertIsSentAgainAfterTheTryAgainTime() throws Exception {
        connect(1);
        // The first Alert is rejected with a 1500 ms try-again time, so a second identical Alert
        // is sent only after that time has passed.
        car.failNext("Alert", Result.REJECTED, 1500);
        car.pressButton(ButtonName.CUSTOM_BUTTON, 101);
        idle(100);
        assertEquals(1, car.sent(Alert.class).size());
        idle(1500);
        assertEquals(2, car.sent(Alert.class).size());
        assertEquals("列表为空", lastAlert());

        car.setHMIStatus(HMILevel.HMI_NONE, AudioStreamingState.AUDIBLE); // no Show loop runs now
        idle(100);
        car.failNext("Alert", Result.REJECTED, 1500);
        car.pressButton(ButtonName.CUSTOM_BUTTON, 101);
        // The resend happens even with no Show loop running: two more Alerts are recorded within
        // 1600 ms, four in all.
        idle(1600);
        assertEquals(4, car.sent(Alert.class).size());
    }

    @Test
    public void aShowWaitsForItsImages() throws Exception {
        attach(1);
        // With the first image upload rejected, no Show is sent even after 2100 ms at HMI FULL,
        // because a Show waits until its images are on the head unit.
        car.failNext("PutFile", Result.REJECTED, null);
        car.setHMIStatus(HMILevel.HMI_FULL, AudioStreamingState.AUDIBLE);
        idle(2100);
        assertTrue(car.sent(Show.class).isEmpty());
    }
}
