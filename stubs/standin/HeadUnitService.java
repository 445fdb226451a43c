// Stand-in for the SDL service app (action com.priratia.sdl.sdlservice, package com.priratia.sdl)
// and the head unit behind it, which can't be had here. It speaks the Messenger protocol that
// SdlController documents: in 2 connect, 3 disconnect, 6 RPC request; out 0 connected (arg1/arg2
// = screen width/height), 1 disconnected, 3 RPC message. Each request gets a correlation id, is
// echoed back, then answered with a response of the same id. It keeps what the app sent and lets
// its caller act as the driver.
package standin;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.havalsdl.proxy.RPCMessage;
import com.havalsdl.proxy.RPCRequest;
import com.havalsdl.proxy.RPCResponse;
import com.havalsdl.proxy.rpc.AddCommand;
import com.havalsdl.proxy.rpc.AddSubMenu;
import com.havalsdl.proxy.rpc.AlertResponse;
import com.havalsdl.proxy.rpc.Choice;
import com.havalsdl.proxy.rpc.CreateInteractionChoiceSet;
import com.havalsdl.proxy.rpc.DeleteCommand;
import com.havalsdl.proxy.rpc.DeleteFile;
import com.havalsdl.proxy.rpc.DeleteInteractionChoiceSet;
import com.havalsdl.proxy.rpc.DeleteSubMenu;
import com.havalsdl.proxy.rpc.OnButtonEvent;
import com.havalsdl.proxy.rpc.OnButtonPress;
import com.havalsdl.proxy.rpc.OnCommand;
import com.havalsdl.proxy.rpc.OnHMIStatus;
import com.havalsdl.proxy.rpc.PerformInteraction;
import com.havalsdl.proxy.rpc.PerformInteractionResponse;
import com.havalsdl.proxy.rpc.PutFile;
import com.havalsdl.proxy.rpc.SetAppIcon;
import com.havalsdl.proxy.rpc.SubscribeButton;
import com.havalsdl.proxy.rpc.enums.AudioStreamingState;
import com.havalsdl.proxy.rpc.enums.ButtonEventMode;
import com.havalsdl.proxy.rpc.enums.ButtonName;
import com.havalsdl.proxy.rpc.enums.ButtonPressMode;
import com.havalsdl.proxy.rpc.enums.HMILevel;
import com.havalsdl.proxy.rpc.enums.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class HeadUnitService extends Service {
    public static final int SCREEN_WIDTH = 800;
    public static final int SCREEN_HEIGHT = 480;

    /** Every request the app sent, in order. */
    public final List<RPCRequest> requests = new ArrayList<RPCRequest>();
    /** What stands on the head unit now: uploaded files, menu entries, choice sets, buttons. */
    public final Map<String, byte[]> files = new HashMap<String, byte[]>();
    public final Map<Integer, String> menu = new HashMap<Integer, String>();
    public final Map<Integer, Vector<Choice>> choiceSets = new HashMap<Integer, Vector<Choice>>();
    public final List<ButtonName> subscribedButtons = new ArrayList<ButtonName>();
    public String appIcon;

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    client = msg.replyTo;
                    send(Message.obtain(null, 0, SCREEN_WIDTH, SCREEN_HEIGHT));
                    break;
                case 3:
                    client = null;
                    break;
                case 6:
                    msg.getData().setClassLoader(RPCMessage.class.getClassLoader());
                    onRequest((RPCRequest) msg.getData().getParcelable("data"));
                    break;
                default:
                    break;
            }
        }
    });
    private Messenger client;
    private int nextCorrelationID = 1;
    private final Map<String, AlertResponse> failures = new HashMap<String, AlertResponse>();
    private PerformInteraction interaction;

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    public boolean isConnected() {
        return client != null;
    }

    /** The requests of one type the app sent, in order. */
    public <T extends RPCRequest> List<T> sent(Class<T> type) {
        List<T> result = new ArrayList<T>();
        for (RPCRequest request : requests) {
            if (type.isInstance(request)) result.add(type.cast(request));
        }
        return result;
    }

    public <T extends RPCRequest> T last(Class<T> type) {
        List<T> all = sent(type);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** The next request of this function fails with the result (and try-again time, for an Alert). */
    public void failNext(String functionName, Result result, Integer tryAgainTime) {
        AlertResponse failure = new AlertResponse();
        failure.setResultCode(result);
        failure.setTryAgainTime(tryAgainTime);
        failures.put(functionName, failure);
    }

    /** The menu names of the choice sets the open interaction shows, or an empty list. */
    public List<String> shownChoices() {
        List<String> names = new ArrayList<String>();
        if (interaction != null) {
            for (Integer id : interaction.getInteractionChoiceSetIDList()) {
                for (Choice choice : choiceSets.get(id)) names.add(choice.getMenuName());
            }
        }
        return names;
    }

    public void setHMIStatus(HMILevel level, AudioStreamingState state) {
        OnHMIStatus status = new OnHMIStatus();
        status.setHmiLevel(level);
        status.setAudioStreamingState(state);
        sendRpc(status);
    }

    /** A press and release of a hardware button, or of a soft button by its id. */
    public void pressButton(ButtonName name, Integer customButtonID) {
        for (ButtonEventMode mode : new ButtonEventMode[] { ButtonEventMode.BUTTONDOWN, ButtonEventMode.BUTTONUP }) {
            OnButtonEvent event = new OnButtonEvent();
            event.setButtonName(name);
            event.setButtonEventMode(mode);
            event.setCustomButtonID(customButtonID);
            sendRpc(event);
        }
        OnButtonPress press = new OnButtonPress();
        press.setButtonName(name);
        press.setButtonPressMode(ButtonPressMode.SHORT);
        press.setCustomButtonName(customButtonID);
        sendRpc(press);
    }

    public void selectMenu(int cmdID) {
        OnCommand command = new OnCommand();
        command.setCmdID(cmdID);
        sendRpc(command);
    }

    /** The driver picks the choice with this menu name in the open interaction. */
    public void choose(String menuName) {
        for (Integer id : interaction.getInteractionChoiceSetIDList()) {
            for (Choice choice : choiceSets.get(id)) {
                if (choice.getMenuName().equals(menuName)) {
                    PerformInteractionResponse response = new PerformInteractionResponse();
                    response.setChoiceID(choice.getChoiceID());
                    answer(interaction, response);
                    return;
                }
            }
        }
        throw new IllegalArgumentException("no choice " + menuName + " shown");
    }

    /** The head unit goes away. */
    public void disconnect() {
        send(Message.obtain(null, 1));
        client = null;
    }

    private void onRequest(RPCRequest request) {
        request.setCorrelationID(nextCorrelationID++);
        requests.add(request);
        sendRpc(request);
        // The timeout is ignored, so the interaction stays open until choose answers it, where an
        // SDL head unit ends it with a timed-out result.
        if (request instanceof PerformInteraction) {
            interaction = (PerformInteraction) request;
            return;
        }
        RPCResponse response;
        try {
            response = (RPCResponse) Class.forName("com.havalsdl.proxy.rpc." + request.getFunctionName() + "Response").newInstance();
        } catch (ReflectiveOperationException e) {
            response = new RPCResponse(request.getFunctionName());
        }
        answer(request, response);
    }

    private void answer(RPCRequest request, RPCResponse response) {
        AlertResponse failure = failures.remove(request.getFunctionName());
        response.setCorrelationID(request.getCorrelationID());
        response.setSuccess(failure == null);
        response.setResultCode(failure == null ? Result.SUCCESS : failure.getResultCode());
        if (failure != null && response instanceof AlertResponse) {
            ((AlertResponse) response).setTryAgainTime(failure.getTryAgainTime());
        }
        if (failure == null) keep(request);
        if (request == interaction) interaction = null;
        sendRpc(response);
    }

    private void keep(RPCRequest request) {
        if (request instanceof PutFile) {
            files.put(((PutFile) request).getSdlFileName(), ((PutFile) request).getBulkData());
        } else if (request instanceof DeleteFile) {
            files.remove(((DeleteFile) request).getSdlFileName());
        } else if (request instanceof SetAppIcon) {
            appIcon = ((SetAppIcon) request).getSdlFileName();
        } else if (request instanceof AddCommand) {
            menu.put(((AddCommand) request).getCmdID(), ((AddCommand) request).getMenuName());
        } else if (request instanceof AddSubMenu) {
            menu.put(((AddSubMenu) request).getMenuID(), ((AddSubMenu) request).getMenuName());
        } else if (request instanceof DeleteCommand) {
            menu.remove(((DeleteCommand) request).getCmdID());
        } else if (request instanceof DeleteSubMenu) {
            menu.remove(((DeleteSubMenu) request).getMenuID());
        } else if (request instanceof CreateInteractionChoiceSet) {
            CreateInteractionChoiceSet create = (CreateInteractionChoiceSet) request;
            choiceSets.put(create.getInteractionChoiceSetID(), create.getChoiceSet());
        } else if (request instanceof DeleteInteractionChoiceSet) {
            choiceSets.remove(((DeleteInteractionChoiceSet) request).getInteractionChoiceSetID());
        } else if (request instanceof SubscribeButton) {
            subscribedButtons.add(((SubscribeButton) request).getButtonName());
        }
    }

    private void sendRpc(RPCMessage rpc) {
        Message msg = Message.obtain(null, 3);
        msg.getData().putParcelable("data", rpc);
        send(msg);
    }

    private void send(Message msg) {
        if (client == null) return;
        try {
            client.send(msg);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
}
