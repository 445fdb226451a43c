/*
 * Binds to a separate SDL service over Android Messengers, turns the media app's display, menu,
 * choice-set and alert calls into RPC requests sent to it, and routes the service's replies back
 * to a listener. connect() binds, or reuses a held Messenger, and sends the app info. Nothing
 * reaches the service through sendRPCRequestToService until the service's connected message sets
 * isConnected. Images are uploaded with PutFile before the request that needs them: that request
 * waits in mPendingRequestList under the image and is sent once the PutFile response arrives.
 * Responses are matched to stored requests by correlation ID, and several response branches send
 * follow-up requests, which chains menu building, choice-set creation and Show uploads.
 */
package com.priratia.sdl.music.sdl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;

import com.havalsdl.proxy.RPCMessage;
import com.havalsdl.proxy.RPCNotification;
import com.havalsdl.proxy.RPCRequest;
import com.havalsdl.proxy.RPCRequestFactory;
import com.havalsdl.proxy.RPCResponse;
import com.havalsdl.proxy.rpc.AddCommand;
import com.havalsdl.proxy.rpc.AddSubMenu;
import com.havalsdl.proxy.rpc.Alert;
import com.havalsdl.proxy.rpc.AlertResponse;
import com.havalsdl.proxy.rpc.Choice;
import com.havalsdl.proxy.rpc.CreateInteractionChoiceSet;
import com.havalsdl.proxy.rpc.DeleteCommand;
import com.havalsdl.proxy.rpc.DeleteFile;
import com.havalsdl.proxy.rpc.DeleteInteractionChoiceSet;
import com.havalsdl.proxy.rpc.DeleteSubMenu;
import com.havalsdl.proxy.rpc.Image;
import com.havalsdl.proxy.rpc.OnButtonEvent;
import com.havalsdl.proxy.rpc.OnButtonPress;
import com.havalsdl.proxy.rpc.OnCommand;
import com.havalsdl.proxy.rpc.OnHMIStatus;
import com.havalsdl.proxy.rpc.OnTouchEvent;
import com.havalsdl.proxy.rpc.PerformInteraction;
import com.havalsdl.proxy.rpc.PerformInteractionResponse;
import com.havalsdl.proxy.rpc.PutFile;
import com.havalsdl.proxy.rpc.SetAppIcon;
import com.havalsdl.proxy.rpc.SetMediaClockTimer;
import com.havalsdl.proxy.rpc.Show;
import com.havalsdl.proxy.rpc.SoftButton;
import com.havalsdl.proxy.rpc.StartTime;
import com.havalsdl.proxy.rpc.SubscribeButton;
import com.havalsdl.proxy.rpc.TouchEvent;
import com.havalsdl.proxy.rpc.enums.AppHMIType;
import com.havalsdl.proxy.rpc.enums.AudioStreamingState;
import com.havalsdl.proxy.rpc.enums.ButtonEventMode;
import com.havalsdl.proxy.rpc.enums.ButtonName;
import com.havalsdl.proxy.rpc.enums.ButtonPressMode;
import com.havalsdl.proxy.rpc.enums.FileType;
import com.havalsdl.proxy.rpc.enums.HMILevel;
import com.havalsdl.proxy.rpc.enums.ImageType;
import com.havalsdl.proxy.rpc.enums.InteractionMode;
import com.havalsdl.proxy.rpc.enums.LayoutMode;
import com.havalsdl.proxy.rpc.enums.Result;
import com.havalsdl.proxy.rpc.enums.TouchType;
import com.havalsdl.proxy.rpc.enums.UpdateMode;
import com.priratia.sdl.SdlAppInfo;
import com.priratia.sdl.SdlRequestFactory;
import com.priratia.sdl.music.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SdlController {
	private static final String TAG = "mxmusic";
	private static final String SDL_SERVICE_ACTION = "com.priratia.sdl.sdlservice";
	private SdlAppInfo mAppInfo;
	private Messenger serviceMessenger = null;
	/**
	 * Handed to the service as replyTo on every outgoing message. Its handler is created with no
	 * Looper argument, so it uses the constructing thread's Looper, and the controller must be
	 * built on a thread that has one.
	 */
	private Messenger mMessenger = new Messenger(new IncommingHandler());
	private Context mContext;
	private boolean isConnected = false;
	private HMILevel mHMILevel = HMILevel.HMI_NONE;
	
	/**
	 * Requests the service reports back, keyed by correlation ID. A response whose ID is absent
	 * here is logged and ignored.
	 */
	private SparseArray<RPCRequest> mRequestList = null;
	/**
	 * Images confirmed by a successful PutFile response in this session. A request that needs an
	 * image not listed here first triggers an upload.
	 */
	private List<SdlImageResource> mAddedImageList = null;
	/**
	 * Requests waiting, each under the image it needs. sendPendingRequest sends them and clears
	 * the entry once that image's PutFile succeeds.
	 */
	private PendingRpcRequestList mPendingRequestList = new PendingRpcRequestList();
	/**
	 * Choice-set IDs kept for reuse. They are not deleted after an interaction, and
	 * sdlCreateChoiceSetAndPerform does not create them again.
	 */
	private List<Integer> mCreatedChoiceSet = new ArrayList<Integer>();
	/**
	 * Elapsed-time ticks compared by the Show loop. If the last request is more than
	 * NO_RESPONSE_INTERVAL after the last Show response, the cache is sent again even without new
	 * data.
	 */
	private long mLastShowResponseTick;
    private long mLastShowRquestTick;
	/**
	 * Latest Show text and soft buttons. Only the most recent values remain when the loop's next
	 * tick sends them.
	 */
	private SdlShowBean mShowCache;
	private Vector<SoftButton> softBtnCache;
	
	private MenuManager mMenuManager;
	/**
	 * The single interaction waiting for its choice set to be created. The
	 * CreateInteractionChoiceSet response sends it when the IDs match.
	 */
	private PerformInteraction currentInteraction;
	
    /**
     * Show loop period. Several sdlShow calls inside one period are merged into one Show request.
     */
    private static final int SHOW_REQUEST_INTERVAL = 2000;  //ms
    private static final int NO_RESPONSE_INTERVAL = 10000;
    private static final int SHOW_REQUEST = 1;
	private static final boolean VERBOSE = true;
	
	private Handler mShowHandler = null;
	
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			logd("onServiceConnected");
			// The binder is wrapped so sendSdlMessage can reach the service. The connect message
			// follows at once and carries the mAppInfo built by connect().
			serviceMessenger = new Messenger(service);
			sendConnectMsg();
			
		}

		// Android calls this when the bound service's process goes away. The binding is dropped
		// and session state reset, so a later connect() binds afresh.
		@Override
		public void onServiceDisconnected(ComponentName name) {
			logd("onServiceDisconnected");
			mListener.onDisConnected();
			try {
				// unbindService throws IllegalArgumentException when this connection is not
				// registered; that is only logged.
				mContext.unbindService(mConnection);
			} catch (IllegalArgumentException e) {
				logw(e.toString());
			}
			isConnected = false;
			initialize();
			serviceMessenger = null;
		}
	};
	
	public static interface SdlControllerListener{
		public void onConnected(int width, int height);
		public void onDisConnected();
		public void onCommand(int cmdID);
		public void onHMIStatus(HMILevel hmiLevel, AudioStreamingState state);
		public void onFirstShowDone();
		public void onTouchEvent(TouchType type, List<TouchEvent> event);
		public void onInteraction(int choiceID, String manualText);
		public void onButtonEvent(ButtonEventMode mode, ButtonName name, int customId);
		public void onButtonPress(ButtonPressMode mode, ButtonName name, int customId);
		public void onH264Started();
		public void onH264Ended();
	}
	
	private SdlControllerListener mListener;
	
    /**
     * Dispatches the service's messages by their what code. A connected message carries the
     * display width and height in arg1 and arg2; RPC messages arrive as a parcelable under "data".
     */
    private final class IncommingHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // connected
				int width = msg.arg1;
				int height = msg.arg2;
				logd("handleMessage<<< SDL_CONNECTED (" + width + " " + height + ")");
				// isConnected must be set before sdlSetIcon, otherwise sendRPCRequestToService
				// would drop the icon's PutFile or SetAppIcon request.
				isConnected = true;
				sdlSetIcon(SdlImageResource.APP_ICON);
				mListener.onConnected(width, height);
				break;
			case 1: // disconnected

			    logd("handleMessage<<< SDL_DISCONNECTED");
				try {
					mContext.unbindService(mConnection);	
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}		
				mListener.onDisConnected();
				isConnected = false;
				serviceMessenger = null;
				initialize();
				break;
			case 3: // RPC message result
				// The Bundle needs the proxy library's class loader to unparcel the concrete
				// RPCMessage subclass; the default loader may not find it.
				msg.getData().setClassLoader(RPCMessage.class.getClassLoader());
				onMessageRessultReceived((RPCMessage) msg.getData().getParcelable("data"));
				break;
			default:
				break;
			}
		}
	}

    public SdlController(Context context, SdlControllerListener listener) {
		mContext = context;
		mListener = listener;
	}
	
	private void sendConnectMsg() {
		// Code 2 carries the SdlAppInfo built in connect(). sendSdlMessage drops it without error
		// when no service Messenger exists yet.
		Message msg = Message.obtain(null, 2);
		msg.getData().putParcelable("data", mAppInfo);
		sendSdlMessage(msg);
	}
	
	/**
	 * With force, the connected flag and Messenger are cleared first, so the early return is
	 * skipped and the service is bound again. Example: connect("Music", false) while connected
	 * only logs; connect("Music", true) rebuilds mAppInfo, clears session state and calls
	 * bindService().
	 */
	public void connect(String appName, boolean force) {
		logd("connect() isConnected: " + isConnected + " force: " + force);
		if (force) 
			reset();
		if (isConnected) {
			logw("service is already connected!");
			return;
		}
		mAppInfo = new SdlAppInfo();
		mAppInfo.setName(appName);
		mAppInfo.setAppHMIType(AppHMIType.MEDIA);
		mAppInfo.setIsMedia(true);
		// Session state is cleared before the connect message, so no uploads, menus or choice sets
		// from the previous session are assumed present.
		initialize();
		// A Messenger that is still held is reused: the connect message goes out directly, without
		// a new bind.
		if (serviceMessenger == null)
			bindService();
		else
			sendConnectMsg();
	}
	
	private void reset() {
	    isConnected = false;
        serviceMessenger = null;
    }

    /**
     * Sends code 3 and unbinds only while connected. serviceMessenger is left as it is here.
     */
    public void disconnect() {
		logd("disconnect()");
		if (isConnected) {
			Message msg = Message.obtain(null, 3);
			sendSdlMessage(msg);
			isConnected = false;
			mContext.unbindService(mConnection);
		} else {
			logw("Service is not connected!");
		}
	}
	
    /**
     * Adds only the first menu entry. Each AddCommand or AddSubMenu response then adds the next
     * entry of SdlMenuResource.rootMenu, so the menu is built one request at a time.
     */
    public void initMenu(){
    	sdlAddCommand(SdlMenuResource.LOOP_MODE);
    }
    /**
     * Sends the upload directly. Whether the image counts as uploaded is decided later by the
     * PutFile response branch.
     */
    public void sdlPutFile(String fileName, FileType fileType, byte[] data){
    	PutFile request = RPCRequestFactory.buildPutFile(
    			fileName, fileType, false, data, null);
    	sendRPCRequestToService(request);
    }
    
    public void sdlDeleteFile(String fileName){
    	DeleteFile request = RPCRequestFactory.buildDeleteFile(fileName, null);
    	sendRPCRequestToService(request);
    }
    
    /**
     * Looks the resource up by name. If the image is not yet uploaded, SetAppIcon waits under the
     * image until its PutFile succeeds; otherwise it goes out at once.
     */
    public void sdlSetIcon(String fileName){
    	SdlImageResource resource = SdlImageResource.getImageResourceByName(fileName);
    	SetAppIcon request = RPCRequestFactory.buildSetAppIcon(fileName, null);
    	if(!mAddedImageList.contains(resource)){
    		mPendingRequestList.add(resource, request);
    		sdlPutFile(resource.toString(), resource.getFileType(), SdlImageResource.getImageRawDataByImageResource(mContext.getResources(), resource));
    	}else
    		sendRPCRequestToService(request);  	
    }
    
    /**
     * Same flow as the name-based overload, using the resource's toString() as the icon file name.
     */
    public void sdlSetIcon(SdlImageResource image){
    	SetAppIcon request = RPCRequestFactory.buildSetAppIcon(image.toString(), null);
    	if(!mAddedImageList.contains(image)){
    		mPendingRequestList.add(image, request);
    		sdlPutFile(image.toString(), image.getFileType(), SdlImageResource.getImageRawDataByImageResource(mContext.getResources(), image));
    	}else
    		sendRPCRequestToService(request);
    }
    
    /*
     * Button Subscribe
     * */
     public void sdlSubscribeButton(){
     	
 		// Three separate requests, one per button. Presses then arrive as OnButtonEvent and
 		// OnButtonPress notifications.
 		SubscribeButton request=new SubscribeButton();
 		request.setButtonName(ButtonName.OK);
 		sendRPCRequestToService(request);
 		
 		SubscribeButton request1=new SubscribeButton();
 		request1.setButtonName(ButtonName.SEEKLEFT);
 		sendRPCRequestToService(request1);
 		
 		SubscribeButton request2=new SubscribeButton();
 		request2.setButtonName(ButtonName.SEEKRIGHT);
 		sendRPCRequestToService(request2);
 	}
    
    
    /**
     * Holds the two Show lines; the Show loop reads its fields directly.
     */
    public static class SdlShowBean
    {
    	boolean changed = false;
    	String text1, text2;
    	public SdlShowBean(String text1, String text2)
    	{
    		this.text1 = text1;
    		this.text2 = text2;
    	}
    	/**
    	 * changed is set only when an existing non-null line differs from the new one. Example:
    	 * from ("A","B"), init("A","C") gives true and init("A","B") gives false; from (null,"B"),
    	 * init("X","B") gives false.
    	 */
    	public void init(String s1, String s2)
    	{
    		if ((text1 != null && !text1.equals(s1)) || (text2 != null && !text2.equals(s2)))
    		{
    			changed = true;
    		}
    		else
    		{
    			changed = false;
    		}
    		text1 = s1;
    		text2 = s2;
    	}
    	public boolean getChanged()
    	{
    		return changed;
    	}
    }
    /**
     * Guards the Show cache, need_show, both ticks and mShowHandler. These are touched by callers,
     * by the main-looper Show loop and by the HMI status branch.
     */
    private Object mShowLock = new Object();
    private boolean need_show = false;
    /**
     * Only caches the data; a main-looper loop sends the request, ticking every
     * SHOW_REQUEST_INTERVAL while the level is HMI_FULL. The loop starts here only if none is
     * running and the level is already HMI_FULL, so a call at another level just updates the
     * cache. Example: three calls within 2000 ms send one Show, with the last texts, on the next
     * tick.
     */
    public void sdlShow(SdlShowBean info, Vector<SoftButton> softButtons) {
		Utils.logi(TAG, "SdlController:sdlShow(text1 = "
				+ info.text1 + ", text2 = " + info.text2 + ").");
		synchronized (mShowLock) {
			mShowCache = info;
			softBtnCache = softButtons;
			need_show = true;
			mLastShowRquestTick = SystemClock.elapsedRealtime();
			if (mShowHandler == null && mHMILevel == HMILevel.HMI_FULL) {
				mShowHandler = new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case SHOW_REQUEST:
							synchronized (mShowLock) {
								if (mHMILevel == HMILevel.HMI_FULL) {
									// Sends when new data is waiting, or when the latest request
									// tick is more than 10000 ms after the latest Show response
									// tick.
									if (need_show || mLastShowRquestTick - mLastShowResponseTick > NO_RESPONSE_INTERVAL) {
										sdlShow(mShowCache.text1, mShowCache.text2,
												softBtnCache, SdlImageResource.SHOW_IMAGE);
										need_show = false;
									}
								}
							}
							// Rescheduled on every tick whatever the level. The loop ends when the
							// OnHMIStatus branch removes its messages and drops the handler.
							mShowHandler.sendEmptyMessageDelayed(SHOW_REQUEST, SHOW_REQUEST_INTERVAL);
							break;
						default:
							break;
						}
					}
				};
				// The first tick runs right away instead of after one interval.
				mShowHandler.obtainMessage(SHOW_REQUEST).sendToTarget();
			}
		}
	}
    
    /**
     * Builds Show plus a PutFile for each needed image not yet uploaded, and chains them so the
     * uploads run one after another with Show last. requestList holds Show at index 0 and the
     * PutFile for requiredImages[k] at index k+1, so each image is paired with the request just
     * before its own upload.
     */
    private void sdlShow(String mainText1, String mainText2, Vector<SoftButton> softButtons, SdlImageResource imageResource){
    	Image graphic = null;
    	if(imageResource != null){
    		graphic = new Image();  		
            graphic.setValue(imageResource.name());
            graphic.setImageType(ImageType.DYNAMIC);
    	}
    	Show request = RPCRequestFactory.buildShow(mainText1, mainText2, null, null);
    	request.setGraphic(graphic);
    	request.setSoftButtons(softButtons);
    	List<SdlImageResource> requiredImages = new ArrayList<SdlImageResource>();
        List<RPCRequest> requestList = new ArrayList<RPCRequest>();
        requestList.add(request);
        if(imageResource != null&&!mAddedImageList.contains(imageResource)){
        	PutFile fileRequest = RPCRequestFactory.buildPutFile(
        			imageResource.toString(), imageResource.getFileType(), true, 
        			SdlImageResource.getImageRawDataByImageResource(mContext.getResources(), imageResource), null);
        	requiredImages.add(imageResource);
        	requestList.add(fileRequest);
        }
        if(softButtons != null){
	        for (SoftButton softButton : softButtons) {
	        	Image image = softButton.getImage();
	        	if (image != null) {
	        		SdlImageResource resource = SdlImageResource.getImageResourceByImage(image);
	        		// requiredImages prevents a second upload of an image shared by several
	        		// buttons or by the main graphic.
	        		if (!requiredImages.contains(resource) && !mAddedImageList.contains(SdlImageResource.getImageResourceByImage(image))) {
	        			PutFile fileRequest = RPCRequestFactory.buildPutFile(
	        					resource.toString(), resource.getFileType(), false,
	        					SdlImageResource.getImageRawDataByImageResource(mContext.getResources(), resource), null);
	        			requiredImages.add(resource);
	        			requestList.add(fileRequest);
	        		}
	        	}
	        }
        }
        int i;
        // Example with images A and B missing: requestList is [Show, PutA, PutB]. A holds Show, B
        // holds PutA, and PutB is sent; PutB's success releases PutA, whose success releases Show.
        // With no images, i stays 0 and Show is sent directly. A failed PutFile response returns
        // early, so the rest of the chain is not sent.
        for (i = 0; i < requiredImages.size(); i++) {          	
        	mPendingRequestList.add(requiredImages.get(i), requestList.get(i));
        }
        sendRPCRequestToService(requestList.get(i));
    }
    
    /**
     * Skipped entirely at HMI_NONE.
     */
    public void sdlSetMediaClock(UpdateMode mode, StartTime startTime, StartTime endTime){
    	if(mHMILevel != HMILevel.HMI_NONE){
			SetMediaClockTimer request = new SetMediaClockTimer();
			request.setUpdateMode(mode);
			request.setStartTime(startTime);
			request.setEndTime(endTime);
			sendRPCRequestToService(request);
    	}
    }
    /**
     * mMenuManager only holds entries confirmed by a response, so the duplicate check covers
     * confirmed commands. cmdIcon must not be null, since its value names the image resource. If
     * that image is not uploaded, the AddCommand waits for its PutFile.
     */
    public void sdlAddCommand(int commandID, String menuText, int parentID, int position, Image cmdIcon){
    	if(mMenuManager.contains(commandID)){
    		logw("Command " + menuText + " already exist!");
    		return;
    	}
    	AddCommand request = RPCRequestFactory.buildAddCommand(commandID, menuText, parentID, position, null, cmdIcon, null);
    	SdlImageResource resource = SdlImageResource.getImageResourceByName(cmdIcon.getValue());
    	if(!mAddedImageList.contains(resource)){
    		mPendingRequestList.add(resource, request);
    		sdlPutFile(resource.toString(), resource.getFileType(), SdlImageResource.getImageRawDataByImageResource(mContext.getResources(), resource));
    	}else
    		sendRPCRequestToService(request);
    }
    
    public void sdlAddCommand(SdlMenuResource command){
    	sdlAddCommand(command.getCommandID(), command.getMenuName(), command.getParentID(), command.getPosition(), command.getIcon().getImage());
    }
    
    /**
     * IDs that are not confirmed are refused. The entry leaves mMenuManager only when the
     * DeleteCommand response succeeds.
     */
    public void sdlDeleteCommand(int commandID){
    	if(!mMenuManager.contains(commandID)){
    		logw("Command " + commandID + " does not exist!");
    		return;
    	}
    	DeleteCommand request = RPCRequestFactory.buildDeleteCommand(commandID, null);
    	sendRPCRequestToService(request);
    }
    
    public void sdlDeleteCommand(SdlMenuResource command){
    	sdlDeleteCommand(command.getCommandID());
    }
    
    /**
     * No image is involved, so the request is sent at once. The submenu is recorded only on a
     * successful response.
     */
    public void sdlAddSubmenu(int menuID, String menuName, int position){
    	if(mMenuManager.contains(menuID)){
    		logw("SubMenu " + menuName + " already exist!");
    		return;
    	}
    	AddSubMenu request = RPCRequestFactory.buildAddSubMenu(menuID, menuName, position, null);
    	sendRPCRequestToService(request);
    }
    
    public void sdlAddSubmenu(SdlMenuResource resource){
    	sdlAddSubmenu(resource.getCommandID(), resource.getMenuName(), resource.getPosition());
    }
    
    public void sdlDeleteSubmenu(int menuID){
    	if(!mMenuManager.contains(menuID)){
    		logw("SubMenu " + menuID + " does not exist!");
    		return;
    	}
    	DeleteSubMenu request = RPCRequestFactory.buildDeleteSubMenu(menuID, null);
    	sendRPCRequestToService(request);
    }
    
    /**
     * Uses the same upload chain as the private sdlShow: missing choice images are uploaded one
     * PutFile at a time, and CreateInteractionChoiceSet is released after the first image's upload
     * succeeds.
     */
    public void sdlCreateChoiceSet(Vector<Choice> choiceSet, Integer choiceID) {
		CreateInteractionChoiceSet request = RPCRequestFactory.buildCreateInteractionChoiceSet(
				choiceSet, choiceID, null);
		List<SdlImageResource> requiredImages = new ArrayList<SdlImageResource>();
		List<RPCRequest> requestList = new ArrayList<RPCRequest>();
		requestList.add(request);
		if (choiceSet != null) {
			for (Choice choice : choiceSet) {
				Image image = choice.getImage();
				if (image != null) {
					SdlImageResource resource = SdlImageResource.getImageResourceByImage(image);
					if (!requiredImages.contains(resource) && !mAddedImageList.contains(SdlImageResource.getImageResourceByImage(image))) {
						PutFile fileRequest = RPCRequestFactory.buildPutFile(
								resource.toString(), resource.getFileType(), true,
								SdlImageResource.getImageRawDataByImageResource(mContext.getResources(), resource), null);
						requiredImages.add(resource);
						requestList.add(fileRequest);
					}
				}
			}
		}
		int i;
		for (i = 0; i < requiredImages.size(); i++) {
			mPendingRequestList.add(requiredImages.get(i), requestList.get(i));
		}
		sendRPCRequestToService(requestList.get(i));
	}

    public void sdlDeleteChoiceSet(int ChoiceSetID){
    	DeleteInteractionChoiceSet request = RPCRequestFactory.buildDeleteInteractionChoiceSet(ChoiceSetID, null);
    	sendRPCRequestToService(request);
    }
    
    /**
     * Expects the listed choice sets to exist already; this method does not create them.
     */
    public void sdlPerformInteraction(String displayText, List<Integer> choiceSetIDList,
    		int timeout, InteractionMode mode, LayoutMode layout){
    	PerformInteraction request = new PerformInteraction();
    	request.setInitialText(displayText);
    	request.setInteractionChoiceSetIDList(choiceSetIDList);
    	request.setInteractionMode(mode);
    	request.setInteractionLayout(layout);
    	request.setTimeout(timeout);
    	sendRPCRequestToService(request);
    }
    
    /**
     * A REJECTED response is retried later by the Alert branch of onRPCResponseReceived.
     */
    public void sdlAlert(String alertText1, String alertText2, String alertText3, int duration, 
			Vector<SoftButton> softButtons, boolean playTone, boolean progressIndicator){
		Alert request=(Alert) SdlRequestFactory.alert(null, alertText1, alertText2, alertText3, false, duration);
		request.setSoftButtons(softButtons);
		request.setPlayTone(playTone);
		
		sendRPCRequestToService(request);
	}
    
    /**
     * A kept set is performed at once. Otherwise the set is created and the interaction stored in
     * currentInteraction, to be sent when the create response arrives; with constant the ID is
     * kept immediately. A second call before that response replaces currentInteraction, so the
     * earlier set's response no longer matches and that set is deleted unless kept.
     */
    public void sdlCreateChoiceSetAndPerform(Vector<Choice> choiceSet, Integer choiceID, String displayText,
			int timeout, InteractionMode mode, LayoutMode layout, boolean constant){
    	if (mCreatedChoiceSet.contains(choiceID)) {
    		PerformInteraction request = new PerformInteraction();
        	request.setInitialText(displayText);
        	ArrayList<Integer> list = new  ArrayList<Integer>();
        	list.add(choiceID);
        	request.setInteractionChoiceSetIDList(list);
        	request.setInteractionMode(mode);
        	request.setInteractionLayout(layout);
        	request.setTimeout(timeout);       	
        	sendRPCRequestToService(request);
    	} else {
    		sdlCreateChoiceSet(choiceSet, choiceID);
    		currentInteraction = new PerformInteraction();
        	currentInteraction.setInitialText(displayText);
        	ArrayList<Integer> list = new  ArrayList<Integer>();
        	list.add(choiceID);
        	currentInteraction.setInteractionChoiceSetIDList(list);
        	currentInteraction.setInteractionMode(mode);
        	currentInteraction.setInteractionLayout(layout);
        	currentInteraction.setTimeout(timeout);
        	if (constant) {
        		mCreatedChoiceSet.add(choiceID);
			}
    	}
    }
    /**
     * Clears per-session bookkeeping. The two lists created at field initialisation are only
     * cleared. mHMILevel and the Show cache are left as they are.
     */
    private void initialize() {
		if (mRequestList != null)
			mRequestList.clear();
		else
			mRequestList = new SparseArray<RPCRequest>();

		if (mAddedImageList != null)
			mAddedImageList.clear();
		else
			mAddedImageList = new ArrayList<SdlImageResource>();
		
		if (mPendingRequestList != null)
			mPendingRequestList.clearAll();
		
		if (mMenuManager != null)
			mMenuManager.clear();
		else
			mMenuManager = new MenuManager();	
		
		if (mCreatedChoiceSet != null)
			mCreatedChoiceSet.clear();
		
		firstShowDone = false;
	}
	
    /**
	 * Bind with sdl service.
	 */
	private void bindService() {
		// The action is restricted to one package, so only that package's service is bound.
		// BIND_AUTO_CREATE starts the service if needed, and onServiceConnected continues the
		// connect.
		Intent intent = new Intent(SDL_SERVICE_ACTION);
		intent.setPackage("com.priratia.sdl");
		mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		logd("bindService");
	}
	
	/**
	 * Requests made while not connected are dropped without error. Code 6 carries the request as a
	 * parcelable.
	 */
	private void sendRPCRequestToService(RPCRequest request) {
		if(isConnected){
			logd("sendRPCRequestToService>>>" + request.getFunctionName());
			Message msg = Message.obtain(null, 6);
			msg.getData().putParcelable("data", request);
			sendSdlMessage(msg);
		}
	}
	
	/**
	 * RemoteException is only printed, so a failed send is otherwise silent.
	 */
	private void sendSdlMessage(Message msg) {
		if (serviceMessenger != null) {
			msg.replyTo = mMessenger;
			try {
				serviceMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The message type string selects the cast. Other types are only logged.
	 */
	private void onMessageRessultReceived(RPCMessage msg) {
		if ("request".equals(msg.getMessageType())) {
			onRPCRequestReceived((RPCRequest) msg);
		} else if ("response".equals(msg.getMessageType())) {
			onRPCResponseReceived((RPCResponse) msg);
		} else if ("notification".equals(msg.getMessageType())) {
			onRPCNotificationReceived((RPCNotification) msg);
		} else {
			loge("unkown message received from sdl service");
		}
	}
	
	private void onRPCRequestReceived(RPCRequest request) {
		logd("onRPCRequestReceived<<<<" + request.getFunctionName() + "(" + request.getCorrelationID() + ")");
		mRequestList.put(request.getCorrelationID(), request);
	}
	
	/**
	 * AddCommand failures still go on, so the menu chain continues past a rejected entry. Alert
	 * failures go on, so a REJECTED alert can be retried.
	 */
	private boolean ignoreResponseError(String functionName) {
	    return "AddCommand".equals(functionName)
	            || "Alert".equals(functionName);
	}
	
	/**
	 * Looks up the stored request by correlation ID and removes it, so each request is handled
	 * once. Failed responses stop here except the two names in ignoreResponseError. The branches
	 * then update local state and may send follow-up requests.
	 */
	private  void onRPCResponseReceived(RPCResponse response) {
		String functionName = response.getFunctionName();
		RPCRequest request = mRequestList.get(response.getCorrelationID());
		if (request == null) {
			loge("Received unknown response:" + response.getFunctionName() + "(" + response.getCorrelationID() + ")");
			return;
		}
		mRequestList.remove(response.getCorrelationID());
		logd("onRPCResponseReceived<<<" + request.getFunctionName() + "(" + response.getCorrelationID() + ")," + response.getResultCode());
		Boolean success = response.getSuccess();
		if (!success && !ignoreResponseError(functionName))
			return;
		// A successful upload marks the image as present and releases whatever waited on it, which
		// may be the next PutFile of a chain.
		if (functionName.equals("PutFile")) {
			PutFile req = (PutFile) request;
			SdlImageResource resource = SdlImageResource.getImageResourceByName(req.getSdlFileName());
			mAddedImageList.add(resource);
			sendPendingRequest(resource);
			return;
		} else if (functionName.equals("DeleteFile")) {
			if (success) {
				DeleteFile req = (DeleteFile) request;
				SdlImageResource resource = SdlImageResource.getImageResourceByName(req.getSdlFileName());
				mAddedImageList.remove(resource);
			}
			return;
		} else if (functionName.equals("AddCommand")) {
			AddCommand req = (AddCommand) request;
			if (success)
				mMenuManager.add(req);
			// add the next root menu entry that is not added yet
			SdlMenuResource res = SdlMenuResource
					.getCommandResourceByID(req.getCmdID());
			boolean next = false;
			for (SdlMenuResource item : SdlMenuResource.rootMenu) {
				if (next) {
					if (!mMenuManager.contains(item.getCommandID())) {
						//sub-menuID: -1 Root menu
						if (item.getParentID() == -1) {
							sdlAddSubmenu(item);
						} else
							sdlAddCommand(item);
					}
					return;
				}
				if (res == item) {
					next = true;
				}
			}
			return;
		} else if (functionName.equals("DeleteCommand")) {
			if (success) {
				DeleteCommand req = (DeleteCommand) request;
				mMenuManager.remove(req);
			}
			return;
		} else if (functionName.equals("AddSubMenu")) {
			if (success) {
				AddSubMenu req = (AddSubMenu) request;
				mMenuManager.add(req);

				SdlMenuResource res = SdlMenuResource
						.getCommandResourceByID(req.getMenuID());
				boolean next = false;
				for (SdlMenuResource item : SdlMenuResource.rootMenu) {
					if (next) {
						if (!mMenuManager.contains(item.getCommandID())) {
							if (item.getParentID() == -1) {
								sdlAddSubmenu(item);
							} else
								sdlAddCommand(item);
						}
						return;
					}
					if (res == item) {
						next = true;
					}
				}
			}
			return;
		} else if (functionName.equals("DeleteSubMenu")) {
			if (success) {
				DeleteSubMenu req = (DeleteSubMenu) request;
				mMenuManager.remove(req);
			}
			return;
		} else if (functionName.equals("CreateInteractionChoiceSet")) {
			CreateInteractionChoiceSet req = (CreateInteractionChoiceSet) request;
			// Only the first ID of currentInteraction is compared. A create response for any other
			// set is treated as one no interaction waits for.
			if(req.getInteractionChoiceSetID().intValue() == currentInteraction.getInteractionChoiceSetIDList().get(0).intValue()){
				sendRPCRequestToService(currentInteraction);		
			} else {
				// delete the set unless it is kept as a constant choice set
				if (!mCreatedChoiceSet.contains(req.getInteractionChoiceSetID())) {
					sdlDeleteChoiceSet(req.getInteractionChoiceSetID());
				}
			}
			return;
		} else if (functionName.equals("DeleteInteractionChoiceSet")) {
			DeleteInteractionChoiceSet req = (DeleteInteractionChoiceSet) request;
			Integer choiceSetID = req.getInteractionChoiceSetID();
			if (mCreatedChoiceSet.contains(choiceSetID)) {
				// choiceSetID is an Integer, so List.remove(Object) removes that value, not the
				// element at that index.
				mCreatedChoiceSet.remove(choiceSetID);
			}
			return;
		} else if (functionName.equals("PerformInteraction")) {
			// Sets that are not kept are deleted once the interaction ends, and the result goes to
			// the listener. Keyboard layouts report choice 0 with the typed text.
			PerformInteractionResponse resp = (PerformInteractionResponse) response;
			PerformInteraction req = (PerformInteraction) request;
			Integer choiceSetID = null;
			if (req.getInteractionChoiceSetIDList() != null && req.getInteractionChoiceSetIDList().get(0) != null) {
				choiceSetID = req.getInteractionChoiceSetIDList().get(0);
				if (!mCreatedChoiceSet.contains(choiceSetID)) {
					sdlDeleteChoiceSet(choiceSetID);
				}
			}
			if(req.getInteractionLayout() == LayoutMode.KEYBOARD){
				mListener.onInteraction(0, resp.getManualTextEntry());
			}else
				mListener.onInteraction(resp.getChoiceID(), resp.getManualTextEntry());
			
		} else if (functionName.equals("Alert")) {
			AlertResponse resp = (AlertResponse) response;
			// The retry waits tryAgainTime, or the alert's duration when that is null, and happens
			// only if the wait is 1 to 9999 ms. Example: null with a duration of 5000 retries
			// after 5 s, while 0 or 10000 schedules nothing. Only one retry slot exists, so a
			// newer rejection replaces the pending one.
			if (resp.getSuccess() == false && resp.getResultCode() == Result.REJECTED ) {
			    Integer TryAgainTime = resp.getTryAgainTime();
			    logd("Alert TryAgainTime:"+TryAgainTime);
			    if(TryAgainTime == null)
			    	TryAgainTime = ((Alert)request).getDuration();
			    
			    if(TryAgainTime>0&&TryAgainTime<NO_RESPONSE_INTERVAL){
			    	mRPCRequest = request;
			    	mRetryHandler.removeCallbacks(mRunnable);
			    	mRetryHandler.postDelayed(mRunnable, TryAgainTime);
			    }				
			}
		}else if (functionName.equals("Show")) {
			// onFirstShowDone fires once per session, since initialize() resets the flag.
			if(!firstShowDone){
				firstShowDone = true;
				mListener.onFirstShowDone();
			}
			synchronized (mShowLock) {
				mLastShowResponseTick = SystemClock.elapsedRealtime();
			}			
		}
	}
	
	/**
	 * Sends everything waiting under the image, in order, then removes the entry so a later upload
	 * of the same image does not resend them.
	 */
	private void sendPendingRequest(SdlImageResource resource) {
		List<RPCRequest> requestList = mPendingRequestList.get(resource);
		if (requestList != null) {
			for (RPCRequest request : requestList) {
				sendRPCRequestToService(request);
			}
			mPendingRequestList.clear(resource);
		}
	}
	
	private void onRPCNotificationReceived(RPCNotification notification){
		logd("onRPCNotificationReceived<<<" + notification.getFunctionName());
		// Leaving HMI_FULL stops the Show loop by removing its queued tick and dropping the
		// handler. The next sdlShow at HMI_FULL starts a new loop.
		if("OnHMIStatus".equals(notification.getFunctionName())){
			OnHMIStatus event = (OnHMIStatus) notification;
			mHMILevel = event.getHmiLevel();
			mListener.onHMIStatus(event.getHmiLevel(), event.getAudioStreamingState());
			if(mHMILevel != HMILevel.HMI_FULL){
				synchronized(mShowLock){
					if(mShowHandler != null){
						mShowHandler.removeMessages(SHOW_REQUEST);
						mShowHandler = null;					
					}
				}
			}
		}else if("OnButtonEvent".equals(notification.getFunctionName())){
			OnButtonEvent event = (OnButtonEvent) notification;
			// A missing custom button ID is passed as 0.
			mListener.onButtonEvent(event.getButtonEventMode(), event.getButtonName(), event.getCustomButtonID() != null?event.getCustomButtonID():0);
		}else if("OnButtonPress".equals(notification.getFunctionName())){
			OnButtonPress press = (OnButtonPress) notification;
			mListener.onButtonPress(press.getButtonPressMode(), press.getButtonName(), press.getCustomButtonName() != null?press.getCustomButtonName():0);
		}else if("OnCommand".equals(notification.getFunctionName())){
			OnCommand command = (OnCommand) notification;
			mListener.onCommand(command.getCmdID());
		}else if("OnTouchEvent".equals(notification.getFunctionName())){
			OnTouchEvent event = (OnTouchEvent) notification;
			// Touch notifications without an event list are not forwarded.
			if(event.getEvent() != null)
				mListener.onTouchEvent(event.getType(), event.getEvent());
		}
	}

	
	private static void loge(String msg) {
		Log.e(TAG, msg);
	}

	/**
	 * VERBOSE gates debug, warning and verbose logs; errors are always logged.
	 */
	private static void logd(String msg) {
		if (VERBOSE) {
			Log.d(TAG, msg);
		}
	}
	
	private static void logw(String msg) {
		if (VERBOSE) {
			Log.w(TAG, msg);
		}
	}
	
	private static void logv(String msg) {
		if (VERBOSE) {
			Log.v(TAG, msg);
		}
	}
	
	/**
	 * Single slot for the alert awaiting retry; mRunnable sends it once and then clears it.
	 */
	private RPCRequest mRPCRequest;
	// The Show loop's handler exists only in HMI_FULL, so the Alert retry has its own.
	private final Handler mRetryHandler = new Handler(Looper.getMainLooper());
	/**
	 * Reset by initialize(), so each session reports its first Show response to the listener.
	 */
	private boolean firstShowDone = false;
	private Runnable mRunnable = new Runnable() {
		
		@Override
		public void run() {
			if(mRPCRequest != null){
				sendRPCRequestToService(mRPCRequest);
				mRPCRequest = null;
			}
		}
	};
	
}
