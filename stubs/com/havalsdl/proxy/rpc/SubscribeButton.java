// Stand-in for the SDL proxy library's request SubscribeButton: a plain carrier that keeps what is set.

package com.havalsdl.proxy.rpc;

import com.havalsdl.proxy.RPCRequest;
import com.havalsdl.proxy.rpc.enums.ButtonName;

public class SubscribeButton extends RPCRequest {
    private ButtonName buttonName;

    public SubscribeButton() {
        super("SubscribeButton");
    }

    public ButtonName getButtonName() {
        return buttonName;
    }

    public void setButtonName(ButtonName buttonName) {
        this.buttonName = buttonName;
    }
}
