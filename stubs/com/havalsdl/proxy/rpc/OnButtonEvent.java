// Stand-in for the SDL proxy library's notification OnButtonEvent: a plain carrier that keeps what is set.

package com.havalsdl.proxy.rpc;

import com.havalsdl.proxy.RPCNotification;
import com.havalsdl.proxy.rpc.enums.ButtonEventMode;
import com.havalsdl.proxy.rpc.enums.ButtonName;

public class OnButtonEvent extends RPCNotification {
    private ButtonName buttonName;
    private ButtonEventMode buttonEventMode;
    private Integer customButtonID;

    public OnButtonEvent() {
        super("OnButtonEvent");
    }

    public ButtonName getButtonName() {
        return buttonName;
    }

    public void setButtonName(ButtonName buttonName) {
        this.buttonName = buttonName;
    }

    public ButtonEventMode getButtonEventMode() {
        return buttonEventMode;
    }

    public void setButtonEventMode(ButtonEventMode buttonEventMode) {
        this.buttonEventMode = buttonEventMode;
    }

    public Integer getCustomButtonID() {
        return customButtonID;
    }

    public void setCustomButtonID(Integer customButtonID) {
        this.customButtonID = customButtonID;
    }
}
