/*
 * Links the app's music service to a connected head unit through SdlController. It takes callbacks
 * from both sides: connection, HMI status, buttons, menu commands and choice picks from the
 * controller, and track, scan, play-state and lyric changes from the music service. In return it
 * pushes show text, soft buttons, the media clock and choice sets. Song and artist lists are sent
 * as pages of at most 20 choices, cached per list kind and page start, and re-performed on later
 * visits. A shared idMap turns the choice IDs of the set shown last into list indexes or negative
 * markers that onInteraction decodes. Most pushes are gated on sdlStatus being connected, and the
 * menu and button setup runs once per connection, after the first show is done.
 */
package com.priratia.sdl.music.sdl;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.havalsdl.proxy.rpc.Choice;
import com.havalsdl.proxy.rpc.Image;
import com.havalsdl.proxy.rpc.SoftButton;
import com.havalsdl.proxy.rpc.StartTime;
import com.havalsdl.proxy.rpc.TouchEvent;
import com.havalsdl.proxy.rpc.enums.AudioStreamingState;
import com.havalsdl.proxy.rpc.enums.ButtonEventMode;
import com.havalsdl.proxy.rpc.enums.ButtonName;
import com.havalsdl.proxy.rpc.enums.ButtonPressMode;
import com.havalsdl.proxy.rpc.enums.HMILevel;
import com.havalsdl.proxy.rpc.enums.InteractionMode;
import com.havalsdl.proxy.rpc.enums.LayoutMode;
import com.havalsdl.proxy.rpc.enums.SoftButtonType;
import com.havalsdl.proxy.rpc.enums.TouchType;
import com.havalsdl.proxy.rpc.enums.UpdateMode;
import com.priratia.sdl.IdGenerator;
import com.priratia.sdl.music.MyApplication;
import com.priratia.sdl.music.R;
import com.priratia.sdl.music.db.ArtistItemInfo;
import com.priratia.sdl.music.db.MusicItemInfo;
import com.priratia.sdl.music.service.MusicServiceListener;
import com.priratia.sdl.music.service.MusicSharedPreferences;
import com.priratia.sdl.music.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

/**
 * One instance serves as the listener for both the controller and the music service. It is
 * registered with the service in onConnected and unregistered in onDisConnected, so music
 * callbacks reach it only between those two events.
 */
public class SdlManager implements SdlController.SdlControllerListener, MusicServiceListener {

	/**
	 * Connection states held in sdlStatus: connect moves it to CONNECTING, onConnected to
	 * CONNECTED, and onDisConnected or reset back to DISCONNECTED.
	 */
	public static final int SDL_STATUS_DISCONNECTED = 0;
	public static final int SDL_STATUS_CONNECTING = 1;
	public static final int SDL_STATUS_CONNECTED = 2;
	
	/**
	 * Timeout arguments handed to sdlAlert and sdlCreateChoiceSetAndPerform respectively.
	 */
	private static final int ALERT_DEFAULT_DURATION = 3000;
	private static final int CHOICESET_DEFAULT_DURATION = 100000;
	
	/**
	 * Page size for every list view. For example, 45 songs give pages starting at 0, 20 and 40,
	 * and the last page holds 5 songs.
	 */
	private static final int ITEMS_PER_PAGE = 20;
	
	/**
	 * Labels for the four soft buttons. Button i gets ID 100 + i, and onButtonEvent switches on
	 * 100 to 103, so this order must match those cases.
	 */
	private static final String[] softButtonNames = { "我的音乐", "我的喜爱", "歌手", "喜爱" };
	/**
	 * Indexed by the service's loop-mode value. Choice i is stored in idMap as i - 50, and
	 * onInteraction adds 50 back to index this array.
	 */
	private static final String[] loopModeNames = { "全部循环", "单曲循环", "随机播放" };
	/**
	 * Placeholder show text used when there is no current track: one for when a scan is running
	 * and one for when no songs were found.
	 */
	private static final String SHOW_TEXT_NO_MUSIC_FILE = "没有扫描到有效的歌曲";
	private static final String SHOW_TEXT_SCAN_DOING = "正在扫描中，请稍候...";
	
	private Context mContext;
	private SdlController mController;
	
	/**
	 * Most outgoing pushes check that this equals SDL_STATUS_CONNECTED before doing anything.
	 */
	private int sdlStatus = SDL_STATUS_DISCONNECTED;
	/**
	 * Makes the menu and button setup in onFirstShowDone run once per connection. It is cleared by
	 * reset and onDisConnected.
	 */
	private boolean initialized = false;
	private HMILevel mHMILevel = HMILevel.HMI_NONE;
	/**
	 * The last streaming state reported. onHMIStatus forwards a state to the music service only
	 * when it differs from this value.
	 */
	private AudioStreamingState mAudioStreamingState = AudioStreamingState.NOT_AUDIBLE;
	/**
	 * Set only by the scan menu command and consumed by onScanFinish. Because of this, scans
	 * started elsewhere neither alert nor clear the caches.
	 */
	private boolean isCalledToScan = false;
	/**
	 * A single bean reused for every show. onChangeLrc checks its getChanged flag before sending.
	 */
	private SdlController.SdlShowBean mShowInfoBean = new SdlController.SdlShowBean("", "");
	
	/**
	 * Loop-mode choice set cache. It only ever uses page key 0, and it is cleared after each
	 * loop-mode pick so the select icons are rebuilt.
	 */
	private ChoicesetInfos mLoopModeChoicesetInfos = new ChoicesetInfos();
	
	
	/**
	 * Songs behind the song list shown last, whether all music, favorites or one artist.
	 * onInteraction indexes into it, so it must match the choice set currently on screen.
	 */
	private List<MusicItemInfo> mCurrentMusicList;
	/**
	 * Artists behind the artist list shown last. onInteraction indexes into it when
	 * currentListMode is 1.
	 */
	private List<ArtistItemInfo> mCurrentArtistList;
	/**
	 * Artist picked from the artist list. It serves as both the title and the cache key for that
	 * artist's song pages.
	 */
	private String mCurrentArtist;
	
	
	/**
	 *  Choice Set for page up/down
	 *  When the list item number is more than ITEMS_PER_PAGE(20), the choice set
	 *  will be display based on page. 
	 **/
	private int musicListIndex = 0;
	/**
	 * Shared by all four list views. Each show method resets musicListIndex to 0 when the mode
	 * changes, so a page start from one list is never reused for another.
	 */
	private int currentListMode = 0; // 0 - music, 1 - artist, 2 - my favorite, 3 - music by artist
    /**
     * Cleared at the start of every show method and refilled for the set being shown, so only the
     * latest set's choice IDs resolve. Values are list indexes (0 and up), -1 for page up, -2 for
     * page down, and -50 to -48 for loop modes.
     */
    private HashMap<Integer, Integer> idMap = new HashMap<Integer, Integer>();  //choice id - index
    
    /**
     * Song pages of the full music list, keyed by page start index.
     */
    private ChoicesetInfos mMusicChoicesetInfos = new ChoicesetInfos();
    
    /**
     * Favorite-list pages, keyed by page start. They are dropped whenever a favorite is toggled.
     */
    private ChoicesetInfos mFavChoicesetInfos = new ChoicesetInfos();
    
    /**
     * Per-artist song pages: artist name maps to that artist's page cache.
     */
    private HashMap<String, ChoicesetInfos> mMusicListByArtistChoicesetInfos = new HashMap<String, ChoicesetInfos>();
    
    /**
     * Artist-list pages, keyed by page start index.
     */
    private ChoicesetInfos mArtistChoicesetInfos = new ChoicesetInfos();
    
    
    /* The 4th soft button image can be changed according to collected state,
     * so not to put it as const value.
     */
    private Vector<SoftButton> softButtons;
	
	/**
	 * Creates the controller with this object as its listener, then builds the four soft buttons
	 * with IDs 100 to 103 from softButtonNames.
	 */
	public SdlManager(Context context) {
		mContext = context;
		mController = new SdlController(mContext, this);
		
		
		softButtons = new Vector<SoftButton>(4);
		
		for(int i=0; i<4; i++) {
			SoftButton sb = new SoftButton();
			sb.setType(SoftButtonType.SBT_TEXT);
			sb.setText(softButtonNames[i]);
			sb.setSoftButtonID(i+100);
			softButtons.add(sb);
		}
		// The fourth button shows both text and an image, so the favorite or unfavorite icon can
		// be set on it later.
		softButtons.get(3).setType(SoftButtonType.SBT_BOTH);
	}
	
	/**
	 * With resetSdl true, local state is cleared first so a stale CONNECTED status cannot block
	 * the call. The flag is also passed on to the controller. The call is skipped only when
	 * already connected.
	 */
	public void connect(boolean resetSdl)  {
		if (resetSdl) {
			reset();
		}

		if(sdlStatus != SDL_STATUS_CONNECTED) {
			sdlStatus = SDL_STATUS_CONNECTING;
			mController.connect(mContext.getString(R.string.app_name), resetSdl);
		} else {
			Log.e("mxmusic", "connect(): sdlStatus: " + sdlStatus);
		}
		
	}
	
	/**
	 * Clears the same local fields as onDisConnected but leaves the music service and listener
	 * registration untouched.
	 */
	private void reset() {
		sdlStatus = SDL_STATUS_DISCONNECTED;
		initialized = false;
		mHMILevel = HMILevel.HMI_NONE;
		mAudioStreamingState = AudioStreamingState.NOT_AUDIBLE;
	}
	
	/**
	 * The screen size is not used. Registering here is what starts music-service callbacks flowing
	 * to this object.
	 */
	@Override
	public void onConnected(int screenWidth, int screenHeight) {
		sdlStatus = SDL_STATUS_CONNECTED;
		MyApplication.musicService.registerListener(this);
		MyApplication.musicService.onSdlConnected();
	}

	/**
	 * Resets local state, unregisters from the service, then pauses, stops and releases playback
	 * before notifying the service of the disconnect.
	 */
	@Override
	public void onDisConnected() {
		sdlStatus = SDL_STATUS_DISCONNECTED;
		initialized = false;
		mHMILevel = HMILevel.HMI_NONE;
		mAudioStreamingState = AudioStreamingState.NOT_AUDIBLE;
		MyApplication.musicService.unRegisterListener(this);
		MyApplication.musicService.pause();
		MyApplication.musicService.stop();
		MyApplication.musicService.release();
		MyApplication.musicService.onSdlDisConnected();
	}

	/**
	 * On HMI_FULL while connected, redraws the title line and the favorite icon. It forwards the
	 * streaming state only when it changed, and always refreshes the media clock, which checks the
	 * connection itself.
	 */
	@Override
	public void onHMIStatus(HMILevel hmiLevel,
			AudioStreamingState audioStreamingState) {
		mHMILevel = hmiLevel;
		Log.d("mxmusic", "hmiLevel: " + hmiLevel + " audioStreamingState: " + audioStreamingState);
		
		if (mHMILevel == HMILevel.HMI_FULL && sdlStatus == SDL_STATUS_CONNECTED) {
			MusicItemInfo info = MyApplication.musicService.getCurMusicItemInfo();
			if (info != null) {
				
				// The fourth soft button mirrors the current track's favorite flag.
				if (info.getFavorite()) {
					softButtons.get(3).setImage(SdlImageResource.ICON_FAV.getImage());
				} else {
					softButtons.get(3).setImage(SdlImageResource.ICON_UNFAV.getImage());
				}
				
				mShowInfoBean.init(info.getTitle(), info.getArtist());
				mController.sdlShow(mShowInfoBean, softButtons);
			} else {
				// With no current track the icon falls back to unfavorite, and the text says
				// whether a scan is still running.
				softButtons.get(3).setImage(SdlImageResource.ICON_UNFAV.getImage());
				if (MyApplication.musicService.bIsScanDoing())
					mShowInfoBean.init(SHOW_TEXT_SCAN_DOING, "");
				else
					mShowInfoBean.init(SHOW_TEXT_NO_MUSIC_FILE, "");
				
				mController.sdlShow(mShowInfoBean, softButtons);
			}
			
		}
		
		// Comparing before assigning is what keeps repeated HMI updates with the same audio state
		// from reaching the service.
		if (mAudioStreamingState != audioStreamingState) {
			mAudioStreamingState = audioStreamingState;
			
			MyApplication.musicService.onSdlAudioStreamingStateChanged(audioStreamingState);
		}
		
		sendSetMediaClockTimerRequest();
		
	}

	@Override
	public void onTouchEvent(TouchType touchType, List<TouchEvent> touchEvents) {
		
	}

	@Override
	public void onCommand(int commandID) {
		// The scan command starts a scan and marks it as requested here, so onScanFinish will
		// alert and clear the caches.
		switch (commandID) {
			case MenuManager.CommandID_SCAN:
				isCalledToScan = true;
				MyApplication.musicService.scan(true);
				break;
			// Opens the loop-mode picker, either built fresh or replayed from its cache.
			case MenuManager.CommandID_LOOP_MODE:
				showLoopModeChoiceSet();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Builds a three-choice picker. The service's current loop mode gets the select icon and the
	 * others get the unselect icon. The set is cached under page 0 and replayed until
	 * clearLoopModeChoicesetInfos drops it.
	 */
	private void showLoopModeChoiceSet() {
		Vector<Choice> choiceSetLoopMode = null;
		Choice choice = null;
		Integer choicesetID = null;
		
		// Old choice IDs must stop resolving, because a pick from this picker is decoded through
		// idMap.
		idMap.clear();
		
		ChoicesetInfos.Page p = mLoopModeChoicesetInfos.get(0);
		if (p == null) {
			choiceSetLoopMode = new Vector<Choice>();
			for (int i=0; i<loopModeNames.length; i++) {
				choice = new Choice();
				int id = IdGenerator.next();
				//	full:-50; single: -49; random: -48
				idMap.put(id , i - 50);
				choice.setChoiceID(id);
				choice.setMenuName(loopModeNames[i]);
				int loopMode = MyApplication.musicService.getLoopMode();
				Image image;
				// A match here assumes loop-mode values 0 to 2 follow the order of loopModeNames.
				if (loopMode == i)
					image = SdlImageResource.ICON_SELECT.getImage();
				else
					image = SdlImageResource.ICON_UNSELECT.getImage();
				
				choice.setImage(image);
				List<String> list = new ArrayList<String>();
				list.add(loopModeNames[i]);
				choice.setVrCommands(list);
				
				choiceSetLoopMode.add(choice);
			}
			
			// Every freshly built set gets a new ID from IdGenerator, and that ID is later used to
			// delete the set on the head unit.
			choicesetID = IdGenerator.next();
			mController.sdlCreateChoiceSetAndPerform(choiceSetLoopMode, choicesetID, 
					"播放模式", CHOICESET_DEFAULT_DURATION, InteractionMode.MANUAL_ONLY, LayoutMode.LIST_ONLY, true);
			
			mLoopModeChoicesetInfos.add(0, choicesetID, idMap, choiceSetLoopMode);
		} else {
			// Cache hit: restores the stored ID mapping into idMap and performs the existing set
			// by its ID, without creating a new one.
			HashMap<Integer, Integer> tmp = p.getIDMap();
			for (Map.Entry<Integer, Integer> entry : tmp.entrySet()) {
				Integer k = entry.getKey();
				Integer v = entry.getValue();
				idMap.put(k , v);
			}
			mController.sdlCreateChoiceSetAndPerform(p.getChoices(), p.getChoicesetID(), 
					"播放模式", CHOICESET_DEFAULT_DURATION, InteractionMode.MANUAL_ONLY, LayoutMode.LIST_ONLY, true);
		}
	}
	
	/**
	 * Checks the phone's call state. It alerts the user when a call is ringing or active, and
	 * returns true only when the state is idle. It is used to gate every action that starts
	 * playback or opens a song list.
	 */
	private boolean checkTelephonyCallState() {
		boolean canPlay = false;
		int state = TelephonyManager.CALL_STATE_IDLE;
		TelephonyManager manager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);  
		if (null != manager) {   
			state = manager.getCallState();
		}
		
		switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				if (mController != null)
					mController.sdlAlert("手机来电中，请稍后再试", null, null, ALERT_DEFAULT_DURATION, null, false, false);
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if (mController != null)
					mController.sdlAlert("通话中，请稍后再试", null, null, ALERT_DEFAULT_DURATION, null, false, false);
				break;
			case TelephonyManager.CALL_STATE_IDLE:
			default:
				break;
		}
		// Playing is allowed only when the call state is idle. If no TelephonyManager is
		// available, state stays idle and playing is allowed.
		canPlay = (state == TelephonyManager.CALL_STATE_IDLE);
		
		return canPlay;
	}
	
	/**
	 * Hardware keys act on any event other than BUTTONUP, while custom soft buttons act only on
	 * BUTTONUP, so each press triggers its action once.
	 */
	@Override
	public void onButtonEvent(ButtonEventMode buttonEventMode,
			ButtonName buttonName, int customButtonID) {
		Utils.logi("mxmusic", "onButtonEvent(buttonEventMode = " + buttonEventMode
				+ ", buttonName = " + buttonName + ", customId = " + customButtonID + ").");
		if (buttonEventMode != ButtonEventMode.BUTTONUP) {
			// Button down
			switch (buttonName) {
			    case SEEKRIGHT:
					// Next music if there is one.
			    	if (checkTelephonyCallState())
			    		MyApplication.musicService.next();
			    	break;
			    case SEEKLEFT:
			    	// Previous music if there is one.
			    	if (checkTelephonyCallState())
			    		MyApplication.musicService.previous();
			    	break;
			    // Pausing is never blocked, but starting playback requires an idle call state.
			    case OK:
			    	// Handle as a play/pause toggle button.
			    	if (MyApplication.musicService.isPlaying()) {
			    		MyApplication.musicService.pause();
			    	} else {
			    		if (checkTelephonyCallState())
			    			MyApplication.musicService.start();
			    	}
			    	break;
			    default:
			    	break;
			}
		} else {
			switch (buttonName) {
				case CUSTOM_BUTTON:
					// These IDs are the 100 + i values assigned in the constructor.
					switch (customButtonID) {
						case 100: // my music
							if (checkTelephonyCallState())
								showMusicChoiceSet();
							break;
						case 101: // my favorite
							if (checkTelephonyCallState())
								showMyFavoriteChoiceSet();
							break;
						case 102: // artist
							if (checkTelephonyCallState())
								showArtistChoiceSet();
							break;
						// Not gated by the call state. The flag is read back after the toggle, and
						// both outcomes clear the favorites cache because the favorite list has
						// changed.
						case 103: // toggle favorite
							MyApplication.musicService.toggleCurrentMusicFavorite();
							
							MusicItemInfo curInfo = MyApplication.musicService.getCurMusicItemInfo();
							// A null current track means there was nothing to toggle, so only an
							// alert is shown.
							if (curInfo == null) {
								mController.sdlAlert("当前播放歌曲不存在", null, null, ALERT_DEFAULT_DURATION, null, false, false);
							} else {
								if (curInfo.getFavorite()) {
									mController.sdlAlert("已收藏到我的喜爱", null, null, ALERT_DEFAULT_DURATION, null, false, false);
									clearFavChoicesetInfos();
								} else {
									mController.sdlAlert("已从我的喜爱中移除", null, null, ALERT_DEFAULT_DURATION, null, false, false);
									clearFavChoicesetInfos();

								}
							}
							
							break;
						
						default:
							break;
					}
					break;
				default:
					break;
			}
			
		}
	}

	@Override
	public void onButtonPress(ButtonPressMode buttonPressMode,
			ButtonName buttonName, int customButtonID) {
	}
	
	/**
	 * Deletes every cached set on the head unit for music, artists, each artist's songs and
	 * favorites, then empties those caches. The loop-mode cache is not touched here.
	 */
	private void clearChoicesetInfos() {
		HashMap<Integer, ChoicesetInfos.Page> tmp = mMusicChoicesetInfos.getPages();
		for (Map.Entry<Integer, ChoicesetInfos.Page> entry : tmp.entrySet()) {
			ChoicesetInfos.Page v = entry.getValue();
			mController.sdlDeleteChoiceSet(v.getChoicesetID());
		}
		mMusicChoicesetInfos.clear();
		
		for (Map.Entry<Integer, ChoicesetInfos.Page> entry : mArtistChoicesetInfos.getPages().entrySet()) {
			ChoicesetInfos.Page v = entry.getValue();
			mController.sdlDeleteChoiceSet(v.getChoicesetID());
		}
		mArtistChoicesetInfos.clear();
		
		// Each artist's cache may hold several pages, and each page's set is deleted separately.
		for (Map.Entry<String, ChoicesetInfos> entry: mMusicListByArtistChoicesetInfos.entrySet()) {
			ChoicesetInfos e = entry.getValue();
			for (Map.Entry<Integer, ChoicesetInfos.Page> ee : e.getPages().entrySet()) {
				ChoicesetInfos.Page v = ee.getValue();
				mController.sdlDeleteChoiceSet(v.getChoicesetID());
			}
		}
		mMusicListByArtistChoicesetInfos.clear();
		
		clearFavChoicesetInfos();
	}
	
	/**
	 * Deletes each cached favorite set on the head unit before forgetting it, so a rebuilt page
	 * gets a fresh set ID.
	 */
	private void clearFavChoicesetInfos() {
		HashMap<Integer, ChoicesetInfos.Page> tmp = mFavChoicesetInfos.getPages();
		for (Map.Entry<Integer, ChoicesetInfos.Page> entry : tmp.entrySet()) {
			ChoicesetInfos.Page v = entry.getValue();
			mController.sdlDeleteChoiceSet(v.getChoicesetID());
		}
		mFavChoicesetInfos.clear();
	}
	
	/**
	 * Same pattern for the single loop-mode page. It runs after a pick or an outside loop-mode
	 * change, so the next picker rebuilds its select icons.
	 */
	private void clearLoopModeChoicesetInfos() {
		HashMap<Integer, ChoicesetInfos.Page> tmp = mLoopModeChoicesetInfos.getPages();
		for (Map.Entry<Integer, ChoicesetInfos.Page> entry : tmp.entrySet()) {
			ChoicesetInfos.Page v = entry.getValue();
			mController.sdlDeleteChoiceSet(v.getChoicesetID());
		}
		mLoopModeChoicesetInfos.clear();
	}


	/**
	 * Public hook for favorite changes made outside the head unit. It does nothing while not
	 * connected.
	 */
	public void notifyFavChangeToSdl() {
		if (sdlStatus == SDL_STATUS_CONNECTED)    
			clearFavChoicesetInfos();
	}
	
	/**
	 * Public hook for loop-mode changes made outside the head unit. It does nothing while not
	 * connected.
	 */
	public void notifyLoopModeChangeToSdl() {
		if (sdlStatus == SDL_STATUS_CONNECTED)    
			clearLoopModeChoicesetInfos();
	}
	
	/**
	 * Shows one page of the full song list starting at musicListIndex, adding page-up or page-down
	 * choices as needed. Example with 45 songs at index 20: 45 - 20 = 25 > 20, so songs 20 to 39
	 * are shown, with page up (index > 0) and page down (40 < 45). At index 40, 5 songs are shown
	 * with no page down.
	 */
	private void showMusicChoiceSet() {
		Vector<Choice> choiceSet = null;
		Choice choice = null;
		Integer choicesetID = null;
		List<String> list = null;
		
		idMap.clear();
		// Re-read on every show, so onInteraction always plays from the list this page was built
		// from.
		mCurrentMusicList = MyApplication.musicService.getMusicItemList();
		
		if(mCurrentMusicList == null || mCurrentMusicList.size() == 0) {
			mController.sdlAlert("列表为空", null, null, ALERT_DEFAULT_DURATION, null, false, false);
		} else {
			if(currentListMode != 0) {
				currentListMode = 0;
				musicListIndex = 0;
			}
			//check current list size
			int currentListSize = 0;
			if(mCurrentMusicList.size() - musicListIndex > ITEMS_PER_PAGE) {
				currentListSize = ITEMS_PER_PAGE;
			} else {
				currentListSize = mCurrentMusicList.size() - musicListIndex;
			}

			// Looked up by page start. A cached page may come from an older song list until a scan
			// command or a missing item clears the caches.
			ChoicesetInfos.Page p = mMusicChoicesetInfos.get(musicListIndex);
			if (p == null) {
				choiceSet = new Vector<Choice>();

				//add page up
				if(musicListIndex > 0) {
					choice = new Choice();
					int id = IdGenerator.next();
					idMap.put(id , -1);
					choice.setChoiceID(id);
					choice.setMenuName("上一页");
					choice.setImage(SdlImageResource.ICON_PAGEUP.getImage());

					list = new ArrayList<String>();
					list.add("上一页");
					choice.setVrCommands(list);

					choiceSet.add(choice);
				}
				//add list items
				for(int i = musicListIndex; i < (musicListIndex + currentListSize); i++) {
					choice = new Choice();
					int id = IdGenerator.next();
					// The stored value is the absolute index into mCurrentMusicList, not the
					// position within the page.
					idMap.put(id , i);
					choice.setChoiceID(id);
					choice.setMenuName(mCurrentMusicList.get(i).getTitle());
					choice.setImage(SdlImageResource.ICON_MUSIC.getImage());

					list = new ArrayList<String>();
					list.add(mCurrentMusicList.get(i).getTitle());
					choice.setVrCommands(list);

					choiceSet.add(choice);
				}
				//add page down
				if((musicListIndex + currentListSize) < mCurrentMusicList.size()) {
					choice = new Choice();
					int id = IdGenerator.next();
					idMap.put(id , -2);
					choice.setChoiceID(id);
					choice.setMenuName("下一页");
					choice.setImage(SdlImageResource.ICON_PAGEDOWN.getImage());

					list = new ArrayList<String>();
					list.add("下一页");
					choice.setVrCommands(list);

					choiceSet.add(choice);
				}

				choicesetID = IdGenerator.next();
				mController.sdlCreateChoiceSetAndPerform(choiceSet, choicesetID, 
						"我的音乐", CHOICESET_DEFAULT_DURATION, InteractionMode.MANUAL_ONLY, LayoutMode.LIST_ONLY, true);
				
				// Recording the set under its page start lets a later visit to this page replay it
				// by ID instead of rebuilding it.
				mMusicChoicesetInfos.add(musicListIndex, choicesetID, idMap, choiceSet);
			} else {
				// Cache hit: copies the page's stored mapping into the freshly cleared idMap so
				// its choices resolve again.
				HashMap<Integer, Integer> tmp = p.getIDMap();
				for (Map.Entry<Integer, Integer> entry : tmp.entrySet()) {
					Integer k = entry.getKey();
					Integer v = entry.getValue();
					idMap.put(k , v);
				}
				mController.sdlCreateChoiceSetAndPerform(p.getChoices(), p.getChoicesetID(), 
						"我的音乐", CHOICESET_DEFAULT_DURATION, InteractionMode.MANUAL_ONLY, LayoutMode.LIST_ONLY, true);
			}
		}
		
	}

	/**
	 * Same paging as the full song list but over the service's favorite list, in mode 2. Its cache
	 * is dropped whenever a favorite is toggled, so changed favorites show up on the next visit.
	 */
	private void showMyFavoriteChoiceSet() {
		Vector<Choice> choiceSet = null;
		Choice choice = null;
		Integer choicesetID = null;
		List<String> list = null;
		
		idMap.clear();
		
		// An empty or null favorites list only raises an alert, and currentListMode and
		// musicListIndex stay unchanged.
		mCurrentMusicList = MyApplication.musicService.getFavoriteMusicList();
		
		if (mCurrentMusicList == null || mCurrentMusicList.size() == 0) {
			mController.sdlAlert("列表为空", null, null, ALERT_DEFAULT_DURATION, null, false, false);
		} else {
			if (currentListMode != 2) {
				currentListMode = 2;
				musicListIndex = 0;
			}
			//check current list size
			int currentListSize = 0;
			if(mCurrentMusicList.size() - musicListIndex > ITEMS_PER_PAGE) {
				currentListSize = ITEMS_PER_PAGE;
			} else {
				currentListSize = mCurrentMusicList.size() - musicListIndex;
			}

			ChoicesetInfos.Page p = mFavChoicesetInfos.get(musicListIndex);
			if (p == null) {
				choiceSet = new Vector<Choice>();

				//add page up
				if(musicListIndex > 0) {
					choice = new Choice();
					int id = IdGenerator.next();
					idMap.put(id , -1);
					choice.setChoiceID(id);
					choice.setMenuName("上一页");
					choice.setImage(SdlImageResource.ICON_PAGEUP.getImage());

					list = new ArrayList<String>();
					list.add("上一页");
					choice.setVrCommands(list);

					choiceSet.add(choice);
				}
				//add list items
				for(int i = musicListIndex; i < (musicListIndex + currentListSize); i++) {
					choice = new Choice();
					int id = IdGenerator.next();
					idMap.put(id , i);
					choice.setChoiceID(id);
					choice.setMenuName(mCurrentMusicList.get(i).getTitle());
					choice.setImage(SdlImageResource.ICON_MUSIC.getImage());

					list = new ArrayList<String>();
					list.add(mCurrentMusicList.get(i).getTitle());
					choice.setVrCommands(list);

					choiceSet.add(choice);
				}
				//add page down
				if((musicListIndex + currentListSize) < mCurrentMusicList.size()) {
					choice = new Choice();
					int id = IdGenerator.next();
					idMap.put(id , -2);
					choice.setChoiceID(id);
					choice.setMenuName("下一页");
					choice.setImage(SdlImageResource.ICON_PAGEDOWN.getImage());

					list = new ArrayList<String>();
					list.add("下一页");
					choice.setVrCommands(list);

					choiceSet.add(choice);
				}

				choicesetID = IdGenerator.next();
				mController.sdlCreateChoiceSetAndPerform(choiceSet, choicesetID, 
						"我的喜爱", CHOICESET_DEFAULT_DURATION, InteractionMode.MANUAL_ONLY, LayoutMode.LIST_ONLY, true);
				mFavChoicesetInfos.add(musicListIndex, choicesetID, idMap, choiceSet);
			} else {
				HashMap<Integer, Integer> tmp = p.getIDMap();
				for (Map.Entry<Integer, Integer> entry : tmp.entrySet()) {
					Integer k = entry.getKey();
					Integer v = entry.getValue();
					idMap.put(k , v);
				}
				mController.sdlCreateChoiceSetAndPerform(p.getChoices(), p.getChoicesetID(), 
						"我的喜爱", CHOICESET_DEFAULT_DURATION, InteractionMode.MANUAL_ONLY, LayoutMode.LIST_ONLY, true);
			}
			
		}
		
	}

	
	/**
	 * Same paging over the songs of mCurrentArtist, in mode 3. Pages are cached per artist name,
	 * and the artist name is used as the set title.
	 */
	private void showMusicListByArtistChoiceSet() {
		Vector<Choice> choiceSet = null;
		Choice choice = null;
		Integer choicesetID = null;
		List<String> list = null;
		
		idMap.clear();
		
		mCurrentMusicList = MyApplication.musicService.getMusicListByArtist(mCurrentArtist);
		
		if (mCurrentMusicList == null || mCurrentMusicList.size() == 0) {
			mController.sdlAlert("列表为空", null, null, ALERT_DEFAULT_DURATION, null, false, false);
		} else {
			if (currentListMode != 3) {
				currentListMode = 3;
				musicListIndex = 0;
			}
			//check current list size
			int currentListSize = 0;
			if(mCurrentMusicList.size() - musicListIndex > ITEMS_PER_PAGE) {
				currentListSize = ITEMS_PER_PAGE;
			} else {
				currentListSize = mCurrentMusicList.size() - musicListIndex;
			}
			
			// An artist with no cache yet gets a new ChoicesetInfos when its first page is built
			// below.
			ChoicesetInfos choicesetinfos = mMusicListByArtistChoicesetInfos.get(mCurrentArtist);
			ChoicesetInfos.Page p = null;
			if (choicesetinfos != null)
				p = choicesetinfos.get(musicListIndex);
			

			if (p == null) {
				choiceSet = new Vector<Choice>();

				//add page up
				if(musicListIndex > 0) {
					choice = new Choice();
					int id = IdGenerator.next();
					idMap.put(id , -1);
					choice.setChoiceID(id);
					choice.setMenuName("上一页");
					choice.setImage(SdlImageResource.ICON_PAGEUP.getImage());

					list = new ArrayList<String>();
					list.add("上一页");
					choice.setVrCommands(list);

					choiceSet.add(choice);
				}
				//add list items
				for(int i = musicListIndex; i < (musicListIndex + currentListSize); i++) {
					choice = new Choice();
					int id = IdGenerator.next();
					idMap.put(id , i);
					choice.setChoiceID(id);
					choice.setMenuName(mCurrentMusicList.get(i).getTitle());
					choice.setImage(SdlImageResource.ICON_MUSIC.getImage());

					list = new ArrayList<String>();
					list.add(mCurrentMusicList.get(i).getTitle());
					choice.setVrCommands(list);

					choiceSet.add(choice);
				}
				//add page down
				if((musicListIndex + currentListSize) < mCurrentMusicList.size()) {
					choice = new Choice();
					int id = IdGenerator.next();
					idMap.put(id , -2);
					choice.setChoiceID(id);
					choice.setMenuName("下一页");
					choice.setImage(SdlImageResource.ICON_PAGEDOWN.getImage());

					list = new ArrayList<String>();
					list.add("下一页");
					choice.setVrCommands(list);

					choiceSet.add(choice);
				}

				choicesetID = IdGenerator.next();
				mController.sdlCreateChoiceSetAndPerform(choiceSet, choicesetID, 
						mCurrentArtist, CHOICESET_DEFAULT_DURATION, InteractionMode.MANUAL_ONLY, LayoutMode.LIST_ONLY, true);
				
				// The per-artist cache is created on first use and stored back under the artist
				// name.
				if (choicesetinfos == null)
					choicesetinfos = new ChoicesetInfos();
				choicesetinfos.add(musicListIndex, choicesetID, idMap, choiceSet);
				mMusicListByArtistChoicesetInfos.put(mCurrentArtist, choicesetinfos);
			} else {
				HashMap<Integer, Integer> tmp = p.getIDMap();
				for (Map.Entry<Integer, Integer> entry : tmp.entrySet()) {
					Integer k = entry.getKey();
					Integer v = entry.getValue();
					idMap.put(k , v);
				}
				mController.sdlCreateChoiceSetAndPerform(p.getChoices(), p.getChoicesetID(), 
						mCurrentArtist, CHOICESET_DEFAULT_DURATION, InteractionMode.MANUAL_ONLY, LayoutMode.LIST_ONLY, true);
			}
		}
	}

	/**
	 * Same paging over the service's artist list, in mode 1. Picking an artist here opens that
	 * artist's song pages instead of starting playback.
	 */
	private void showArtistChoiceSet() {
		Vector<Choice> choiceSet = null;
		Choice choice = null;
		Integer choicesetID = null;
		List<String> list = null;
		
		idMap.clear();
		
		mCurrentArtistList = MyApplication.musicService.getArtistList();
		if (mCurrentArtistList == null || mCurrentArtistList.size() == 0) {
			mController.sdlAlert("列表为空", null, null, ALERT_DEFAULT_DURATION, null, false, false);
		} else {
			if (currentListMode != 1) {
				currentListMode = 1;
				musicListIndex = 0;
			}
			//check current list size
			int currentListSize = 0;
			if(mCurrentArtistList.size() - musicListIndex > ITEMS_PER_PAGE) {
				currentListSize = ITEMS_PER_PAGE;
			} else {
				currentListSize = mCurrentArtistList.size() - musicListIndex;
			}

			ChoicesetInfos.Page p = mArtistChoicesetInfos.get(musicListIndex);
			if (p == null) {
				choiceSet = new Vector<Choice>();

				//add page up
				if(musicListIndex > 0) {
					choice = new Choice();
					int id = IdGenerator.next();
					idMap.put(id , -1);
					choice.setChoiceID(id);
					choice.setMenuName("上一页");
					choice.setImage(SdlImageResource.ICON_PAGEUP.getImage());

					list = new ArrayList<String>();
					list.add("上一页");
					choice.setVrCommands(list);

					choiceSet.add(choice);
				}
				//add list items
				for(int i = musicListIndex; i < (musicListIndex + currentListSize); i++) {
					choice = new Choice();
					int id = IdGenerator.next();
					idMap.put(id , i);
					choice.setChoiceID(id);
					// Artist choices use the artist name both as the visible label and as the
					// voice command.
					choice.setMenuName(mCurrentArtistList.get(i).strGetName());
					choice.setImage(SdlImageResource.ICON_ARTIST.getImage());

					list = new ArrayList<String>();
					list.add(mCurrentArtistList.get(i).strGetName());
					choice.setVrCommands(list);

					choiceSet.add(choice);
				}
				//add page down
				if((musicListIndex + currentListSize) < mCurrentArtistList.size()) {
					choice = new Choice();
					int id = IdGenerator.next();
					idMap.put(id , -2);
					choice.setChoiceID(id);
					choice.setMenuName("下一页");
					choice.setImage(SdlImageResource.ICON_PAGEDOWN.getImage());

					list = new ArrayList<String>();
					list.add("下一页");
					choice.setVrCommands(list);

					choiceSet.add(choice);
				}

				choicesetID = IdGenerator.next();
				mController.sdlCreateChoiceSetAndPerform(choiceSet, choicesetID, 
						"歌手列表", CHOICESET_DEFAULT_DURATION, InteractionMode.MANUAL_ONLY, LayoutMode.LIST_ONLY, true);
				mArtistChoicesetInfos.add(musicListIndex, choicesetID, idMap, choiceSet);
				
			} else {
				HashMap<Integer, Integer> tmp = p.getIDMap();
				for (Map.Entry<Integer, Integer> entry : tmp.entrySet()) {
					Integer k = entry.getKey();
					Integer v = entry.getValue();
					idMap.put(k , v);
				}
				mController.sdlCreateChoiceSetAndPerform(p.getChoices(), p.getChoicesetID(), 
						"歌手列表", CHOICESET_DEFAULT_DURATION, InteractionMode.MANUAL_ONLY, LayoutMode.LIST_ONLY, true);
			}
		}
		
		
	}
	
	
	


	/**
	 * Decodes a pick from the set shown last through idMap. Loop-mode markers set the mode, paging
	 * markers move musicListIndex by 20 and redraw the current mode's list, and anything else is a
	 * list index.
	 */
	@Override
	public void onInteraction(int choiceID, String vrString) {
		// A choice ID from an older set that is no longer in idMap gives null, and the pick is
		// ignored.
		Integer arrayPos = idMap.get(choiceID);
		// choice item:0, 1, 2, ...; pageup: -1; pagedown: -2
		if(arrayPos != null) {
			switch (arrayPos.intValue()) {
			case -50: // FULL
			case -49: // SINGLE
			case -48: // RANDOM
				// Adding 50 gives back the index: -50 becomes 0 and -48 becomes 2. The same number
				// is used as the loop mode and as the index into loopModeNames.
				MyApplication.musicService.setLoopMode(arrayPos + 50);
				MyApplication.musicService.onLoopModeTypeChangedCallback();
				mController.sdlAlert("播放模式", loopModeNames[arrayPos + 50], null, ALERT_DEFAULT_DURATION, null, false, false);
				// Dropping the cached picker makes the next open rebuild it with the select icon
				// on the new mode.
				clearLoopModeChoicesetInfos();
				break;
			// Page up moves back one page start, for example from 40 to 20, then redraws whichever
			// list mode is active.
			case -1:// pageup
				if(currentListMode == 0) {
					musicListIndex = musicListIndex - ITEMS_PER_PAGE;
					showMusicChoiceSet();
				} else if(currentListMode == 1) {
					musicListIndex = musicListIndex - ITEMS_PER_PAGE;
					showArtistChoiceSet();
				} else if(currentListMode == 2) {
					musicListIndex = musicListIndex - ITEMS_PER_PAGE;
					showMyFavoriteChoiceSet();
				} else if (currentListMode == 3) {
					musicListIndex = musicListIndex - ITEMS_PER_PAGE;
					showMusicListByArtistChoiceSet();
				}
				break;
			// Page down moves forward one page start, for example from 20 to 40. The page-down
			// choice exists only when items remain, so the new start stays inside the list.
			case -2:// pagedown
				if(currentListMode == 0) {
					musicListIndex = musicListIndex + ITEMS_PER_PAGE;
					showMusicChoiceSet();
				} else if(currentListMode == 1) {
					musicListIndex = musicListIndex + ITEMS_PER_PAGE;
					showArtistChoiceSet();
				} else if(currentListMode == 2) {
					musicListIndex = musicListIndex + ITEMS_PER_PAGE;
					showMyFavoriteChoiceSet();
				} else if (currentListMode == 3) {
					musicListIndex = musicListIndex + ITEMS_PER_PAGE;
					showMusicListByArtistChoiceSet();
				}
				break;
			default:
				// In the artist list the index selects an artist, and that artist's songs are
				// shown next instead of starting playback.
				if (currentListMode == 1) {
					mCurrentArtist = mCurrentArtistList.get(arrayPos.intValue()).strGetName();
					showMusicListByArtistChoiceSet();
				} else if (checkTelephonyCallState()) {
					// List mode is translated to the service's play mode: music 0 → all, favorites 2
					// → favorite, by artist 3 → artist.
					int playMode = MusicSharedPreferences.CURRENT_PLAY_MODE_ALL;
					if(currentListMode == 0) {
						playMode = MusicSharedPreferences.CURRENT_PLAY_MODE_ALL;
					}
					else if(currentListMode == 2) {
						playMode = MusicSharedPreferences.CURRENT_PLAY_MODE_FAVORITE;
					}
					else if(currentListMode == 3) {
						playMode = MusicSharedPreferences.CURRENT_PLAY_MODE_ARTIST;
					}

					MyApplication.musicService.setCurrentPlayMode(playMode);
					// The index was recorded against mCurrentMusicList when this page was built or
					// first cached.
					MyApplication.musicService.playMusic(mCurrentMusicList.get(arrayPos.intValue()));
				}

				break;
			}
		}
	}

	@Override
	public void onH264Started() {
		
	}

	@Override
	public void onH264Ended() {
		
	}
	/**
	 * Builds the menu and subscribes to buttons only on the first call after connecting or
	 * resetting.
	 */
	@Override
	public void onFirstShowDone() {
		if (!initialized) {
			initialized = true;
			mController.initMenu();
			mController.sdlSubscribeButton();
		}
	}

	/**
	 * Refreshes the show so the placeholder text can switch to the scanning message.
	 */
	@Override
	public void onScanStart() {
		onCurMusicPlayingChanged(MyApplication.musicService.getCurMusicItemInfo());
	}

	/**
	 * Refreshes the show with the track that is current after the scan.
	 */
	@Override
	public void onScanFinish() {
		onCurMusicPlayingChanged(MyApplication.musicService.getCurMusicItemInfo());
		
		
		// Caches are cleared only after a scan started from the head unit's scan command.
		// Those set choices come from the old list, and the page index returns to 0.
		if (isCalledToScan) {
			mController.sdlAlert("扫描完成", null, null, ALERT_DEFAULT_DURATION, null, false, false);
			isCalledToScan = false;
			
			clearChoicesetInfos();
			musicListIndex = 0;
		}
	}

	/**
	 * While connected, sets the favorite icon from the track's flag, with null counting as not
	 * favorite. It shows the title and artist, or a placeholder that depends on whether a scan is
	 * running, and then always sends the show.
	 */
	@Override
	public void onCurMusicPlayingChanged(MusicItemInfo info) {
		if (sdlStatus == SDL_STATUS_CONNECTED) {
			if (info == null || (info != null && !info.getFavorite())) {

				softButtons.get(3).setImage(SdlImageResource.ICON_UNFAV.getImage());
			} else {
				softButtons.get(3).setImage(SdlImageResource.ICON_FAV.getImage());
			}
			
			if (info != null) {
				mShowInfoBean.init(info.getTitle(), info.getArtist());
			} else {
				if (MyApplication.musicService.bIsScanDoing())
					mShowInfoBean.init(SHOW_TEXT_SCAN_DOING, "");
				else
					mShowInfoBean.init(SHOW_TEXT_NO_MUSIC_FILE, "");
			}
			
			mController.sdlShow(mShowInfoBean, softButtons);
		}
	}
	
	/**
	 * While connected, sends the media clock. A non-positive duration sends CLEAR. Otherwise the
	 * position is capped at the duration and both are sent as start and end times, using COUNTUP
	 * while playing and PAUSE otherwise.
	 */
	public void sendSetMediaClockTimerRequest() {
		if (sdlStatus == SDL_STATUS_CONNECTED) {
			int duration = MyApplication.musicService.getDuration();
			
			if (duration <=0 ) {
				Log.d("mxmusic", "sendSetMediaClockTimerRequest: CLEAR");
				mController.sdlSetMediaClock(UpdateMode.CLEAR, null, null);
			} else {
				int current = MyApplication.musicService.getCurrentPosition();
				// Capping keeps the start time from passing the end time.
				if (current > duration)
					current = duration;
				
				StartTime startTime = buildStartTime(current);
				StartTime endTime = buildStartTime(duration);
				
				if (MyApplication.musicService.isPlaying()) {
					Log.d("mxmusic", "sendSetMediaClockTimerRequest: COUNTUP " + startTimeToString(startTime) + "-" + startTimeToString(endTime));
					mController.sdlSetMediaClock(UpdateMode.COUNTUP, startTime, endTime);
				} else {
					Log.d("mxmusic", "sendSetMediaClockTimerRequest: PAUSE " + startTimeToString(startTime) + "-" + startTimeToString(endTime));
					mController.sdlSetMediaClock(UpdateMode.PAUSE, startTime, endTime);
				}
			}
		}
		
	}

	/**
	 * Any play or pause change resends the clock so the head unit switches between counting up and
	 * paused.
	 */
	@Override
	public void onPlayStatusChanged(boolean isPlaying) {
		sendSetMediaClockTimerRequest();
	}

	@Override
	public void onDownLoadLrcDone(int nResult, int nCurId) {
	}

	/**
	 * While connected, the second show line carries the current lyric line, falling back to the
	 * artist when the lyric is null or empty. The show is sent only when the bean reports a
	 * change.
	 */
	@Override
	public void onChangeLrc(String strLrc, MusicItemInfo info) {
		if (sdlStatus == SDL_STATUS_CONNECTED) {
			if (info != null && info.getFavorite()) {

				softButtons.get(3).setImage(SdlImageResource.ICON_FAV.getImage());
			} else {
				softButtons.get(3).setImage(SdlImageResource.ICON_UNFAV.getImage());
			}
			
			if (info != null) {
				if (strLrc == null || strLrc.isEmpty())
					strLrc = info.getArtist();
				mShowInfoBean.init(info.getTitle(), strLrc);
			} else {
				if (MyApplication.musicService.bIsScanDoing())
					mShowInfoBean.init(SHOW_TEXT_SCAN_DOING, "");
				else
					mShowInfoBean.init(SHOW_TEXT_NO_MUSIC_FILE, "");
			}
			
			if (mShowInfoBean.getChanged())
				mController.sdlShow(mShowInfoBean, softButtons);
		}
	}

	/**
	 * The item may still appear in cached song pages, so every list cache is deleted and rebuilt
	 * on the next visit.
	 */
	@Override
	public void onMusicItemNotExist(MusicItemInfo musicItemInfo) {
		// The music list should be updated for list choice interaction.
		clearChoicesetInfos();
	}

	@Override
	public void onLoopModeTypeChanged() {
	}

	public int getConnectedStatus() {
		return sdlStatus;
	}
	
	public AudioStreamingState getAudioStreamingState() {
		return mAudioStreamingState;
	}
	
	
	/**
	 * Splits milliseconds into wrapped clock fields, with negative values clamped to 0. Example:
	 * 3,725,000 ms gives 3725 s % 60 = 5 seconds, 62 min % 60 = 2 minutes and 1 hour, so 01:02:05.
	 * The hours field also wraps at 60.
	 */
	private StartTime buildStartTime(long startTimeInMilliseconds) {

        if(startTimeInMilliseconds < 0){
            startTimeInMilliseconds = 0;
        }

        StartTime startTime = new StartTime();
        startTime.setSeconds((int) TimeUnit.MILLISECONDS.toSeconds(startTimeInMilliseconds) % 60);
        startTime.setMinutes((int) TimeUnit.MILLISECONDS.toMinutes(startTimeInMilliseconds) % 60);
        startTime.setHours((int) TimeUnit.MILLISECONDS.toHours(startTimeInMilliseconds) % 60);

        return startTime;
    }
	
	/**
	 * Used only for log lines. A null start time prints as "null", and otherwise the result is
	 * zero-padded as HH:MM:SS.
	 */
	private String startTimeToString(StartTime startTime) {
		String ret = null;
		
		if (startTime == null)
			ret = "null";
		else
			ret = String.format("%02d:%02d:%02d", startTime.getHours(), startTime.getMinutes(), startTime.getSeconds());
		
		return ret;
		
	}
	
	
	

}
