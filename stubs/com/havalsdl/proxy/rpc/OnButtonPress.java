// Stand-in for the SDL proxy library's notification OnButtonPress: a plain carrier that keeps what is set.

package com.havalsdl.proxy.rpc;

import com.havalsdl.proxy.RPCNotification;
import com.havalsdl.proxy.rpc.enums.ButtonName;
import com.havalsdl.proxy.rpc.enums.ButtonPressMode;

public class OnButtonPress extends RPCNotification {
    private ButtonName buttonName;
    private ButtonPressMode buttonPressMode;
    private Integer customButtonName;

    public OnButtonPress() {
        super("OnButtonPress");
    }

    public ButtonName getButtonName() {
        return buttonName;
    }

    public void setButtonName(ButtonName buttonName) {
        this.buttonName = buttonName;
    }

    public ButtonPressMode getButtonPressMode() {
        return buttonPressMode;
    }

    public void setButtonPressMode(ButtonPressMode buttonPressMode) {
        this.buttonPressMode = buttonPressMode;
    }

    public Integer getCustomButtonName() {
        return customButtonName;
    }

    public void setCustomButtonName(Integer customButtonName) {
        this.customButtonName = customButtonName;
    }
}
