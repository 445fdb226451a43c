// Stand-in for the SDL proxy library's notification OnCommand: a plain carrier that keeps what is set.

package com.havalsdl.proxy.rpc;

import com.havalsdl.proxy.RPCNotification;

public class OnCommand extends RPCNotification {
    private Integer cmdID;

    public OnCommand() {
        super("OnCommand");
    }

    public Integer getCmdID() {
        return cmdID;
    }

    public void setCmdID(Integer cmdID) {
        this.cmdID = cmdID;
    }
}
