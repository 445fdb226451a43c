// Stand-in for the SDL proxy library's request DeleteCommand: a plain carrier that keeps what is set.

package com.havalsdl.proxy.rpc;

import com.havalsdl.proxy.RPCRequest;

public class DeleteCommand extends RPCRequest {
    private Integer cmdID;

    public DeleteCommand() {
        super("DeleteCommand");
    }

    public Integer getCmdID() {
        return cmdID;
    }

    public void setCmdID(Integer cmdID) {
        this.cmdID = cmdID;
    }
}
